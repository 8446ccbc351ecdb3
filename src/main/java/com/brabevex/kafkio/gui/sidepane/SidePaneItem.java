/*
 * Lists the side-pane sections. Each one has a translated title, an icon and the menu action that
 * toggles it, and the title is translated when the constants are created.
 */
package com.brabevex.kafkio.gui.sidepane;

import com.brabevex.common.javafx.gui.icon.IconSpec;
import com.brabevex.common.javafx.gui.icon.IconSet;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.icon.IconLoader;

import ct.action.Action;
import ct.menu.MenuAction;

public enum SidePaneItem {
    KAFKA_CLUSTERS(Localizer.translate("Kafka Clusters"), IconLoader.AppIcon.APACHE_KAFKA, MenuAction.TOGGLE_KAFKA_CLUSTERS),
    HEALTH(Localizer.translate("Health Log"), IconSet.HOSPITAL_BOX, MenuAction.TOGGLE_HEALTH),
    /**
     * The semicolon ends the list of constants. A new section goes above it and also needs a case
     * in the factory's switch.
     */
    ;

    private final String title;
    private final IconSpec icon;
    private final Action toggleAction;

    SidePaneItem(String title, IconSpec icon, Action toggleAction) {
        this.title = title;
        this.icon = icon;
        this.toggleAction = toggleAction;
    }

    public final String getTitle() {
        return title;
    }

    public final IconSpec getIcon() {
        return icon;
    }

    public final Action getToggleAction() {
        return toggleAction;
    }
}
