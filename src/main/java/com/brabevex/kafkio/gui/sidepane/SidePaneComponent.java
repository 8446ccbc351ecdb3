/*
 * Builds one side-pane section as a border pane. The top holds a header with the item's title and
 * icon on the left and a row of three small buttons (move up, move down, hide) on the right. Each
 * button is wired to one of the commands given to the constructor and is disabled whenever that
 * command cannot execute. The center holds whatever content the factory creates for the item.
 */
package com.brabevex.kafkio.gui.sidepane;

import com.brabevex.common.javafx.gui.controls.InfoLabel;
import com.brabevex.common.javafx.gui.icon.IconSet;
import com.brabevex.common.javafx.gui.icon.IconSpec;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.icon.IconLoader;

import app.command.MenuCommand;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;

import lombok.Getter;

/**
 * One section of the side pane: a header with the section's title and icon and buttons to move it
 * up, down or hide it, above the section's content.
 */
public class SidePaneComponent extends BorderPane {

    /**
     * The item this section shows, returned by getItem so callers can tell which item a section
     * belongs to.
     */
    private final SidePaneItem item;

    /**
     * Kept as a field and exposed by its getter; the constructor fills it and places it on top.
     */
    @Getter
    private final BorderPane headerView = new BorderPane();

    public SidePaneComponent(SidePaneItem item,
                             MenuCommand<?> toggle,
                             MenuCommand<?> up,
                             MenuCommand<?> down,
                             SidePaneComponentFactory componentFactory) {
        this.item = item;
        getStyleClass().add("side-pane-component");

        InfoLabel title = new InfoLabel(item.getTitle());
        title.getField().setGraphic(item.getIcon().getGraphicNode());
        // Spacing 2 between the buttons; the order here is their order on screen.
        HBox buttons = new HBox(2,
                createButton(IconSet.CHEVRON_UP, Localizer.translate("Move up"), up),
                createButton(IconSet.CHEVRON_DOWN, Localizer.translate("Move down"), down),
                createButton(IconLoader.AppIcon.CLOSE, Localizer.translate("Hide"), toggle));
        buttons.setAlignment(Pos.CENTER_RIGHT);

        headerView.getStyleClass().add("side-pane-header");
        // Insets are top, right, bottom, left: 2 pixels above and below, 4 at the sides.
        headerView.setPadding(new Insets(2, 4, 2, 4));
        headerView.setLeft(title);
        headerView.setRight(buttons);
        BorderPane.setAlignment(title, Pos.CENTER_LEFT);

        setTop(headerView);
        setCenter(componentFactory.createComponent(item));
    }

    public SidePaneItem getItem() {
        return item;
    }

    private static Button createButton(IconSpec icon, String tooltip, MenuCommand<?> command) {
        Button button = icon.createSmallButton();
        button.setTooltip(new Tooltip(tooltip));
        // The binding keeps the button disabled exactly while the command's executable property is
        // false.
        button.disableProperty().bind(command.executableProperty().not());
        // The action event itself is not used; pressing only runs the command.
        button.setOnAction(event -> command.execute());
        return button;
    }
}
