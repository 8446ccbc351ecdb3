/*
 * Menu command that flips a boolean property on each execution, so two runs restore the original
 * value.
 */
package app.command;

import com.brabevex.kafkio.gui.MainMenu;

import javafx.beans.property.BooleanProperty;

public final class ToggleCommand extends MenuCommand<ToggleCommand> {

    private final BooleanProperty property;

    public ToggleCommand(MainMenu menu, BooleanProperty property) {
        super(menu);
        this.property = property;
    }

    @Override
    public final void execute() {
        property.set(!property.get());
    }
}
