/*
 * Narrows getTarget to RefreshTask and returns this, so callers asking for the target get back the
 * same task object.
 */
package ct.refresh;

import com.brabevex.common.javafx.gui.util.FocusGatedAction;

import javafx.scene.Parent;

/**
 * A repeatable load that refreshes a view; it is its own target.
 */
public abstract class RefreshTask<V> extends FocusGatedAction<V> {

    protected RefreshTask(final Parent owner) {
        super(owner);
    }

    @Override
    public RefreshTask<V> getTarget() {
        return this;
    }
}
