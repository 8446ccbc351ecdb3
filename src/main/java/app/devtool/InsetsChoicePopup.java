/*
 * Edits an Insets value of a node in four numeric fields and writes a new Insets back through a
 * reflected setter. buildContent fills the fields from the starting insets, labelled with the
 * capitalized title, and apply parses them in the same top, right, bottom, left order. With no
 * property, describe labels the popup with the title.
 */
package app.devtool;

import com.brabevex.common.util.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.Property;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import lombok.Builder;

public final class InsetsChoicePopup extends ChoiceBase {
    
    private final Node node;
    /**
     * Only the starting values shown in the fields; apply builds a new Insets and never changes
     * this one.
     */
    private final Insets insets;
    private final String title;
    private final Method method;
    /**
     * Filled by addInsetField in top, right, bottom, left order, which apply reads as indexes 0 to
     * 3.
     */
    private final List<TextField> textFields;
    
    
    @Builder
    public InsetsChoicePopup(Node node, Method setter, Insets insets, String title) {
        this.node = node;
        this.title = title;
        this.insets = insets;
        this.method = setter;
        this.textFields = new ArrayList<>();
    }
    
    @Override
    public final Node buildContent() {
        VBox vBox = NodeFactory.vBox();
        // This call order fixes the field indexes that apply reads.
        addInsetField(vBox, TextUtils.capitalize(title) + " top:", insets.getTop());
        addInsetField(vBox, TextUtils.capitalize(title) + " right:", insets.getRight());
        addInsetField(vBox, TextUtils.capitalize(title) + " bottom:", insets.getBottom());
        addInsetField(vBox, TextUtils.capitalize(title) + " left:", insets.getLeft());
        return vBox;
    }
    
    private void addInsetField(VBox vBox, String labelText, double value) {
        Label label = new Label(labelText);
        TextField textField = NodeFactory.numericField();
        textField.setPrefWidth(60);
        textField.setText(String.valueOf(value));
        textFields.add(textField);
        label.setPrefWidth(100);
        HBox hBox = NodeFactory.hBox(label, textField);
        hBox.setAlignment(Pos.BASELINE_LEFT);
        vBox.getChildren().add(hBox);
    }
    
    @Override
    public Node getNode() {
        return node;
    }
    
    @Override
    public Property<?> getProperty() {
        // Returning null makes ChoiceBase.isBound report false.
        return null;
    }
    
    @Override
    public final void apply() {
        // Each buildContent call appends four more fields to textFields, and apply reads only the
        // first four. A field the filter allows but that holds no number, such as "" or "-", sets
        // nothing.
        Insets updatedInsets;
        try {
            updatedInsets = new Insets(
                    Double.parseDouble(this.textFields.get(0).getText()), // top
                    Double.parseDouble(this.textFields.get(1).getText()), // right
                    Double.parseDouble(this.textFields.get(2).getText()), // bottom
                    Double.parseDouble(this.textFields.get(3).getText())  // left
            );
        } catch (NumberFormatException e) {
            return;
        }
        
        try {
            // The setter must accept an Insets; reflection failures are wrapped in
            // RuntimeException.
            method.invoke(node, updatedInsets);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }
    
    @Override
    public final String describe() {
        // Uses title in place of a property name.
        return node.getClass().getTypeName() + ": " + title;
    }
}
