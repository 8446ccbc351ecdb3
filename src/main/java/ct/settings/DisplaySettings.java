/*
 * Holds two JavaFX boolean switches, both on by default, that the forms bind to for tip boxes and
 * per-field info buttons. Each switch is exposed as its live property and as plain get and set, so
 * a change through any accessor reaches every binding at once.
 */
package ct.settings;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

/**
 * What the forms show besides their fields: the tip boxes and the info buttons next to fields.
 */
public class DisplaySettings {

    /**
     * The bean and name arguments only label the property for listeners that ask which property
     * fired.
     */
    private final BooleanProperty showTips = new SimpleBooleanProperty(this, "showTips", true);
    private final BooleanProperty showFieldInfo = new SimpleBooleanProperty(this, "showFieldInfo", true);

    public BooleanProperty showTipsProperty() {
        return showTips;
    }

    public boolean isShowTips() {
        return showTips.get();
    }

    public void setShowTips(boolean show) {
        showTips.set(show);
    }

    public BooleanProperty showFieldInfoProperty() {
        return showFieldInfo;
    }

    /**
     * The same switch under the name the delete dialog reads it by.
     */
    public BooleanProperty showInfoProperty() {
        // Returns the very object of showFieldInfoProperty, so a binding made through either name
        // sees the same value.
        return showFieldInfo;
    }

    public boolean isShowFieldInfo() {
        return showFieldInfo.get();
    }

    public void setShowFieldInfo(boolean show) {
        showFieldInfo.set(show);
    }
}
