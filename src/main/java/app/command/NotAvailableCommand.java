package app.command;

import javafx.scene.Node;

/**
 * Placeholder for a command not written yet (producing messages, issue 8): always disabled.
 */
public class NotAvailableCommand extends MenuCommand<NotAvailableCommand> {

    public NotAvailableCommand(Node owner) {
        super(owner);
        bindEnabled(false);
    }

    @Override
    public void execute() {
        // not available yet
    }
}
