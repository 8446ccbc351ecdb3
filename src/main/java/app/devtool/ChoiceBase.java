/*
 * Supplies default describe and isBound built only on getNode and getProperty; a null property
 * gives an "unknown" label and isBound false.
 */
package app.devtool;

import lombok.experimental.SuperBuilder;

@SuperBuilder
public abstract class ChoiceBase implements ChoicePopup {
    
    public ChoiceBase() {
    }
    
    @Override
    public String describe() {
        if (getProperty() != null)
            return getNode().getClass().getTypeName() + ": " + getProperty().getName();
        return getNode().getClass().getTypeName() + ": unknown";
    }
    
    @Override
    public boolean isBound() {
        if (getProperty() != null && getProperty().isBound()) return true;
        return false;
    }
}
