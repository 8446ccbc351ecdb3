/*
 * Lets a developer edit the style classes of an inspected node as text. buildContent turns the
 * stored comma-joined names into a space-separated field. apply splits the field again and
 * replaces the node's class list with the result. splitNames serves both directions, so input may
 * use commas or spaces.
 */
package app.devtool;

import java.util.Arrays;

import javafx.beans.property.Property;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import lombok.experimental.SuperBuilder;

/**
 * Editor for the node's style classes: one text field of space-separated class names, which apply
 * writes back with getStyleClass().setAll.
 */
@SuperBuilder
public final class ClassListEditor extends ChoiceBase {
    
    private final Node node;
    /**
     * The current class names as shown in the details view, joined by ", ".
     */
    private final String classNames;
    private final Property<?> property;
    private TextField textField;
    
    
    @Override
    public final Node buildContent() {
        textField = new TextField();
        // The ", "-joined names are shown space-separated; null or blank gives an empty field.
        textField.setText(classNames != null ? String.join(" ", splitNames(classNames)) : "");
        
        HBox hBox = NodeFactory.hBox(new Label("Classes:"), textField);
        hBox.setAlignment(Pos.CENTER);
        
        // The field prefers 350 pixels and grows with the row, so long class lists stay readable.
        textField.setPrefWidth(350);
        HBox.setHgrow(textField, Priority.ALWAYS);
        
        return hBox;
    }
    
    /**
     * Splits on whitespace and commas, dropping empty entries, so a pasted copy value such as "a,
     * b" works as well.
     */
    private static String[] splitNames(String text) {
        // Example: " a, b  c" splits into "", "a", "b" and "c", and the filter drops the empty
        // entry that comes from the leading space.
        return Arrays.stream(text.split("[\\s,]+"))
                     .filter(name -> !name.isEmpty())
                     .toArray(String[]::new);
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
        // apply needs buildContent to have run first. An empty field clears all style classes.
        node.getStyleClass().setAll(splitNames(textField.getText()));
    }
    
    @Override
    public final String describe() {
        // No property backs the class list, so the title names it directly.
        return node.getClass().getTypeName() + ": styleClass";
    }
}
