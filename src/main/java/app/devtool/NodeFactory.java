/*
 * Builds the layout pieces shared by the popups: boxes with a preferred width of 450 and spacing
 * 5, a text field limited to number-like text, and a readable label for a node.
 */
package app.devtool;

import com.google.common.base.Strings;

import javafx.scene.Node;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public final class NodeFactory {
    
    public static HBox hBox(Node... nodes) {
        HBox hBox = new HBox();
        hBox.setPrefWidth(450);
        hBox.setSpacing(5);
        hBox.getChildren().addAll(nodes);
        return hBox;
    }
    
    public static VBox vBox(Node... nodes) {
        VBox vBox = new VBox();
        vBox.setPrefWidth(450);
        vBox.setSpacing(5);
        vBox.getChildren().addAll(nodes);
        return vBox;
    }
    
    public static TextField numericField() {
        TextField textField = new TextField();
        
        // The filter checks the whole text after each edit: it accepts "", "-", "12", "-3." and
        // ".5" but rejects "1e3" or "1-2", so a field can still hold text that Double.parseDouble
        // rejects.
        TextFormatter<String> doubleFormatter = new TextFormatter<>(change -> {
            String newText = change.getControlNewText();
            if (newText.matches("-?([0-9]*)?(\\.[0-9]*)?")) {
                return change;
            }
            return null;
        });
        
        textField.setTextFormatter(doubleFormatter);
        return textField;
    }
    
    public static String describeNode(Node node) {
        String className = node.getClass()
                               .getSimpleName();
        
        // An anonymous class has an empty simple name, so the label becomes the enclosing class's
        // simple name plus the part after the last '$'; class Foo's first anonymous class gives
        // "Foo$1".
        if (className.isEmpty()) {
            String anonymousClassName = node.getClass()
                                            .getName();
            int lastDollar = anonymousClassName.lastIndexOf('$');
            className = node.getClass()
                            .getEnclosingClass()
                            .getSimpleName() + "$" + anonymousClassName.substring(lastDollar + 1);
        }
        
        // The id is appended only when it is neither null nor empty.
        className += (!Strings.isNullOrEmpty(node.getId()) ? " (ID: " + node.getId() + ")" : "");
        
        return className;
    }
}
