/*
 * Contract for a popup that builds editing controls for one node and then applies them.
 */
package app.devtool;

import javafx.beans.property.Property;
import javafx.scene.Node;

public interface ChoicePopup {
    
    Node buildContent();
    
    Node getNode();
    
    Property<?> getProperty();
    
    void apply();
    
    boolean isBound();
    
    String describe();
}
