/*
 * Edits a node value as free text and passes that text unchanged to a reflected setter.
 * buildContent creates the text field and apply reads it, so apply needs buildContent first;
 * subclasses such as DoubleChoicePopup reuse the protected fields.
 */
package app.devtool;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javafx.beans.property.Property;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import lombok.experimental.SuperBuilder;

@SuperBuilder
public class TextChoicePopup extends ChoiceBase {
    
    protected final Node node;
    protected final Method setter;
    protected final Property<?> property;
    /**
     * Replaced on each buildContent call; apply and subclasses read the latest instance.
     */
    protected TextField textField;
    
    
    @Override
    public Node buildContent() {
        textField = new TextField();
        // The ternary yields an Object, so a property holding null shows as "null", while a
        // missing property shows "".
        textField.setText(String.valueOf(property != null ? property.getValue() : ""));
        
        HBox hBox = NodeFactory.hBox(new Label("New value:"), textField);
        hBox.setAlignment(Pos.CENTER);
        
        textField.setPrefWidth(350);
        HBox.setHgrow(textField, Priority.ALWAYS);
        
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
    public void apply() {
        try {
            // The setter receives the raw text, so setter must take a String. apply needs
            // buildContent to have run first.
            setter.invoke(node, textField.getText());
        } catch (IllegalAccessException | InvocationTargetException e) {
            // Reflection failures, including an exception thrown by the setter, come out
            // unchecked.
            throw new RuntimeException(e);
        }
    }
}
