package ct.menu;

import app.command.MenuCommand;

import ct.action.Action;
import ct.settings.TableSettings;

import javafx.scene.control.Button;
import javafx.scene.control.MenuItem;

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
        item.disableProperty().bind(command.executableProperty().not());
        return item;
    }

    public Button createButton(Action action, MenuCommand<?> command) {
        Button button = new Button(action.getText());
        action.getIcon().ifPresent(icon -> button.setGraphic(icon.getGraphicNode()));
        button.setOnAction(event -> command.execute());
        button.disableProperty().bind(command.executableProperty().not());
        return button;
    }

    public MenuItem createItem(String id, Action action, MenuCommand<?> command) {
        return createMenuItem(id, action, command);
    }

    public Button createButton(String id, Action action, MenuCommand<?> command) {
        Button button = createButton(action, command);
        button.setId(id);
        return button;
    }
}
