/*
 * Lets a developer set a boolean on an inspected node. buildContent makes a check box seeded from
 * the property. apply writes the box's state to that property or, when there is none, through the
 * reflected setter on the node. The builder supplies the node, property and setter.
 */
package app.devtool;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

import lombok.experimental.SuperBuilder;

/**
 * Editor for a boolean value: a check box, whose state apply writes to the property, or through
 * setter on node when no property was given.
 */
@SuperBuilder
public final class BooleanPropertyEditor extends ChoiceBase {
    
    private final Node node;
    private final BooleanProperty property;
    private final Method setter;
    private CheckBox checkBox;
    
    
    @Override
    public final Node buildContent() {
        // A new box is made on each call, and apply reads whichever box was built last.
        checkBox = new CheckBox();
        // Without a property, the box starts unchecked.
        checkBox.setSelected(property != null && property.get());
        
        HBox hBox = NodeFactory.hBox(new Label("New value:"), checkBox);
        hBox.setAlignment(Pos.CENTER);
        return hBox;
    }
    
    @Override
    public final Node getNode() {
        return node;
    }
    
    @Override
    public final Property<?> getProperty() {
        return property;
    }
    
    @Override
    public final void apply() {
        // apply needs buildContent to have run first. A bound property never gets here, since
        // the Set button is disabled for it.
        if (property != null) {
            property.set(checkBox.isSelected());
            return;
        }
        try {
            // The setter must take a boolean or Boolean.
            setter.invoke(node, checkBox.isSelected());
        } catch (IllegalAccessException | InvocationTargetException e) {
            // Failures of the reflective call, including an exception thrown inside the setter,
            // are rethrown unchecked with the cause kept.
            throw new RuntimeException(e);
        }
    }
}
