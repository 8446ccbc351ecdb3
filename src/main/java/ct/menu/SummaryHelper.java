package ct.menu;

import com.brabevex.kafkio.gui.AppIcons;

import de.saxsys.mvvmfx.utils.commands.Command;

import javafx.scene.control.MenuItem;

/**
 * Builds the context-menu entries of the tables: the action's text and icon, enabled while the
 * command is executable, running the command when chosen.
 */
public class SummaryHelper {

    public SummaryHelper(AppIcons icons) {
    }

    public MenuItem createItem(String id, MenuAction action, Command command) {
        MenuItem item = new MenuItem(action.getText());
        item.setId(id);
        action.getIcon().ifPresent(icon -> item.setGraphic(icon.getGraphicNode()));
        item.disableProperty().bind(command.notExecutableProperty());
        item.setOnAction(event -> command.execute());
        return item;
    }

    public MenuItem createMenuItem(String id, MenuAction action, Command command) {
        return createItem(id, action, command);
    }
}
