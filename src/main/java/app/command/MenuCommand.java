/*
 * Base for menu commands: each holds the node it was built for, from which getWindow finds the
 * hosting window, plus a read-only message property that subclasses write through the protected
 * wrapper. The self-referencing type parameter lets withOwner return the concrete subclass so
 * calls can be chained.
 */
package app.command;

import com.brabevex.common.javafx.gui.controls.helpers.ToolbarButtons;
import com.brabevex.common.javafx.gui.util.BindingUtils;

import de.saxsys.mvvmfx.utils.commands.CommandBase;

import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.scene.Node;
import javafx.stage.Window;

public abstract class MenuCommand<T extends MenuCommand<T>> extends CommandBase {

    /**
     * Starts as an empty string; subclasses set it, and callers only see the read-only view.
     */
    protected ReadOnlyStringWrapper message;
    private Node owner;

    public MenuCommand(Node owner) {
        this.message = new ReadOnlyStringWrapper("");
        this.owner = owner;
    }

    public final Node getOwner() {
        return owner;
    }

    public final T withOwner(Node owner) {
        this.owner = owner;
        // Unchecked cast, correct only while each subclass passes itself as T, as every subclass
        // here does.
        return (T) this;
    }

    public final Window getWindow() {
        if (owner == null) {
            throw new IllegalStateException("Owner is not set on action: " + this.getClass().getSimpleName());
        }
        return ToolbarButtons.windowOf(owner);
    }

    public final ReadOnlyStringProperty messageProperty() {
        return message.getReadOnlyProperty();
    }

    @Override
    public double getProgress() {
        return 0;
    }

    @Override
    public ReadOnlyDoubleProperty progressProperty() {
        return null;
    }

    public final void bindEnabled(boolean value) {
        // Binds executable to a fixed value; a later call replaces the binding, and while bound it
        // cannot be set directly.
        executable.bind(BindingUtils.constantBoolean(value));
    }
}
