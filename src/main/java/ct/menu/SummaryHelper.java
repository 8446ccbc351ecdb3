/*
 * Builds JavaFX menu items and buttons from an Action's text and optional icon. Each control runs
 * its MenuCommand when clicked, and its disabled state is bound to the inverse of the command's
 * executable property. The id-taking button methods go through button to the plain createButton.
 * buttonWithHint and accentButton then add a badge and tooltip, or the accent style class, to that
 * result.
 */
package ct.menu;

import app.command.MenuCommand;
import app.toolbar.AvailabilityTexts;

import atlantafx.base.theme.Styles;

import ct.action.Action;
import ct.settings.TableSettings;

import javafx.beans.binding.Bindings;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;

/**
 * Makes the menu items and buttons of the actions: the action's text and icon, running its command
 * and disabled while the command cannot run.
 */
public class SummaryHelper {

    private final TableSettings keys;

    public SummaryHelper(TableSettings keys) {
        this.keys = keys;
    }

    public MenuItem createMenuItem(String id, Action action, MenuCommand<?> command) {
        MenuItem item = new MenuItem(action.getText());
        item.setId(id);
        action.getIcon().ifPresent(icon -> item.setGraphic(icon.getGraphicNode()));
        item.setOnAction(event -> command.execute());
        // The binding lasts for the item's lifetime; JavaFX throws if setDisable is later called
        // on a bound property.
        item.disableProperty().bind(command.executableProperty().not());
        return item;
    }

    /**
     * Delegates with the same arguments, so both names return identically built items.
     */
    public MenuItem createItem(String id, Action action, MenuCommand<?> command) {
        return createMenuItem(id, action, command);
    }

    public Button createButton(Action action, MenuCommand<?> command) {
        Button button = new Button(action.getText());
        action.getIcon().ifPresent(icon -> button.setGraphic(icon.getGraphicNode()));
        button.setOnAction(event -> command.execute());
        button.disableProperty().bind(command.executableProperty().not());
        return button;
    }

    public Button createButton(String id, Action action, MenuCommand<?> command) {
        return button(id, action, command);
    }

    /**
     * Sets the id only after createButton has built the button, so every id-taking variant shares
     * the same text, icon, action and disable binding.
     */
    public Button button(String id, Action action, MenuCommand<?> command) {
        Button button = createButton(action, command);
        button.setId(id);
        return button;
    }

    /**
     * A button whose command tells why it is unavailable: the reason is its tooltip, and its badge
     * is shown next to the text while not empty.
     */
    public <C extends MenuCommand<?> & AvailabilityTexts> Button buttonWithHint(String id, Action action, C command) {
        Button button = button(id, action, command);
        Label badge = new Label();
        badge.textProperty().bind(command.badgeText());
        badge.getStyleClass().addAll(Styles.TEXT_SMALL, Styles.WARNING);
        badge.visibleProperty().bind(Bindings.isNotEmpty(command.badgeText()));
        // Tying managed to visible makes a hidden badge take no layout space, so the text does not
        // shift.
        badge.managedProperty().bind(badge.visibleProperty());
        // Without an icon the badge is never put on the button, so nothing shows even when the
        // badge text is set.
        action.getIcon().ifPresent(icon -> button.setGraphic(new HBox(4, icon.getGraphicNode(), badge)));
        Tooltip tooltip = new Tooltip();
        tooltip.textProperty().bind(command.unavailableText());
        // Binding to null while the reason is empty keeps an empty tooltip from popping up; the
        // same Tooltip instance comes back whenever text appears.
        button.tooltipProperty().bind(Bindings.when(Bindings.isNotEmpty(command.unavailableText()))
                .then(tooltip).otherwise((Tooltip) null));
        return button;
    }

    public Button accentButton(Action action, MenuCommand<?> command) {
        Button button = createButton(action, command);
        button.getStyleClass().add(Styles.ACCENT);
        return button;
    }
}
