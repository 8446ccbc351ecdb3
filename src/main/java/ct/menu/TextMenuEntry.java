/*
 * Implements Action with a fixed text from the constructor and an empty icon, so SummaryHelper's
 * ifPresent checks leave the entry without a graphic.
 */
package ct.menu;

import com.brabevex.common.javafx.gui.icon.IconSpec;

import ct.action.Action;

import java.util.Optional;

/**
 * A menu entry with a text made at run time and no icon.
 */
public class TextMenuEntry implements Action {

    private final String text;

    public TextMenuEntry(String text) {
        this.text = text;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public Optional<IconSpec> getIcon() {
        return Optional.empty();
    }
}
