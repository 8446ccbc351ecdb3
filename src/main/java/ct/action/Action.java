/*
 * Describes how an action is presented: its label text and an icon that may be absent.
 */
package ct.action;

import com.brabevex.common.javafx.gui.icon.IconSpec;

import java.util.Optional;

/**
 * A user action as shown in menus and on buttons: its text and, optionally, its icon.
 */
public interface Action {

    String getText();

    Optional<IconSpec> getIcon();
}
