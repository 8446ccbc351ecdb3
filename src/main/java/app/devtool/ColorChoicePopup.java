/*
 * Edits one Paint value of a node with a color picker and writes the chosen color back through a
 * reflected setter. buildContent creates the picker, starting from the property's value when that
 * is a Color, and apply reads it, so buildContent must run first.
 */
package app.devtool;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javafx.beans.property.Property;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;

import lombok.Builder;

public final class ColorChoicePopup extends ChoiceBase {
    
    private final Node node;
    private final Method method;
    private final Property<?> property;
    private ColorPicker picker;
    
    @Builder
    public ColorChoicePopup(Node node, Method setter, Property<?> property) {
        this.method = setter;
        this.node = node;
        this.property = property;
    }
    
    @Override
    public final Node buildContent() {
        picker = new ColorPicker();
        
        // Without a property, or with a paint that is no plain Color, the picker starts at its
        // default.
        if (property != null && property.getValue() instanceof Color color) picker.setValue(color);
        
        HBox hBox = NodeFactory.hBox(new Label("New value:"), picker);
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
        try {
            // The Color's string form is parsed back by Paint.valueOf, and the setter is invoked
            // with that Paint; reflection failures are wrapped in RuntimeException.
            method.invoke(node, Paint.valueOf(picker.getValue()
                                                    .toString()));
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }
    
    @Override
    public final boolean isBound() {
        // Same rule as ChoiceBase.isBound: a null property counts as not bound.
        if (property != null && property.isBound()) return true;
        return false;
    }
}
