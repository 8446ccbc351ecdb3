package app.devtool;

import java.lang.reflect.InvocationTargetException;

import javafx.scene.Node;
import javafx.scene.control.TextFormatter;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import lombok.experimental.SuperBuilder;

@SuperBuilder
public final class DoubleChoicePopup extends TextChoicePopup {
    
    @Override
    public final Node buildContent() {
        
        Node content = super.buildContent();
        
        textField.setTextFormatter(new TextFormatter<>(change -> {
            String newText = change.getControlNewText();
            if (newText.matches("-?([0-9]*)?(\\.[0-9]*)?")) {
                return change;
            }
            return null;
        }));
        
        // Narrow fixed-width field, replacing the base class's growing one.
        textField.setPrefWidth(80);
        HBox.setHgrow(textField, Priority.NEVER);
        return content;
    }
    
    @Override
    public final void apply() {
        try {
            // Text the filter still allows but that is no number, such as an empty field or "-",
            // sets nothing. The setter must take a Double or double.
            setter.invoke(node, Double.valueOf(textField.getText()));
        } catch (NumberFormatException e) {
            return;
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }
}
