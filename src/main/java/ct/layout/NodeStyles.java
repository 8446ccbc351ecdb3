package ct.layout;

import com.brabevex.common.javafx.gui.controls.table.CtTableView;
import com.brabevex.common.javafx.gui.util.ColorFormat;

import java.util.List;
import java.util.Random;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.paint.Color;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helpers for editing a node's inline style string and its style classes.
 */
public class NodeStyles {
    
    private static final Logger log = LoggerFactory.getLogger(NodeStyles.class);
    
    /**
     * Recursively adds a randomly coloured border, 0.4 to 0.8 wide, to the root and every
     * descendant. One colour is picked per Parent, and that Parent's leaf children share it.
     */
    public static void applyDevBorders(Parent root) {
        Random random = new Random();
        double r = random.nextDouble();
        double g = random.nextDouble();
        double b = random.nextDouble();
        Color color = new Color(r, g, b, 1);
        String hexColor = ColorFormat.toRgbHex(color);
        double width = 0.4 + 0.4 * new Random().nextDouble();
        String borderStyle = "-fx-border-color: " + hexColor + ";-fx-border-width: " + width + ";";
        
        if (needsDevBorder(root)) {
            // A bound style cannot be set, so such nodes are skipped and stay unmarked. A node
            // whose style already has a border is marked without being changed, so later calls
            // pass it by.
            if (!root.styleProperty().isBound()) {
                if (root.getStyle() != null && !root.getStyle().contains("-fx-border")) {
                    root.setStyle(root.getStyle() + borderStyle);
                }
                root.getProperties().put("DEV_MODE_BORDERS", "true");
            }
        }
        
        root.getChildrenUnmodifiable().forEach(node -> {
            if (node instanceof Parent parent) {
                applyDevBorders(parent);
            } else if (needsDevBorder(node)) {
                if (!node.styleProperty().isBound()) {
                    if (node.getStyle() != null && !node.getStyle().contains("-fx-border")) {
                        node.setStyle(node.getStyle() + borderStyle);
                    }
                    node.getProperties().put("DEV_MODE_BORDERS", "true");
                }
            }
        });
    }
    
    private static boolean needsDevBorder(Node node) {
        // The marker property makes repeat calls leave already-bordered nodes alone.
        return !"true".equals(node.getProperties().get("DEV_MODE_BORDERS"));
    }

    /**
     * Replaces or adds a style property in the given node's style string.
     * The method ensures the specified style property is updated with the new value.
     * If the property already exists, it replaces the value; otherwise, it adds the property.
     *
     * @param node The JavaFX node to update the style for.
     * @param property The style property name (e.g., `-fx-background-color`).
     * @param value The new value for the style property (e.g., `#ff0000`).
     */
    @SuppressWarnings("StatementWithEmptyBody")
    public static void replaceStyleProperty(Node node, String property, String value) {
        String currentStyle = node.getStyle();
        StringBuilder updatedStyle = new StringBuilder();
        // Declarations are split on ';' and re-joined as "name: value; " pairs. Matching is by
        // prefix, so every declaration starting with the property text is replaced by the new
        // value.
        String[] styleProperties = currentStyle.split(";");
        boolean propertyReplaced = false;
        
        for (String styleProperty : styleProperties) {
            styleProperty = styleProperty.trim();
            if (styleProperty.isEmpty()) {
            } else if (styleProperty.startsWith(property)) {
                updatedStyle.append(property).append(": ").append(value).append("; ");
                propertyReplaced = true;
            } else {
                updatedStyle.append(styleProperty).append("; ");
            }
        }
        
        // For example, style "-fx-padding: 4" with -fx-text-fill and red gives "-fx-padding: 4;
        // -fx-text-fill: red;".
        if (!propertyReplaced) {
            updatedStyle.append(property).append(": ").append(value).append(";");
        }
        
        node.setStyle(updatedStyle.toString().trim());
    }
    
    public static void removeStyleProperty(Node node, String property) {
        String currentStyle = node.getStyle();
        StringBuilder updatedStyle = new StringBuilder();
        String[] styleProperties = currentStyle.split(";");
        
        for (String styleProperty : styleProperties) {
            styleProperty = styleProperty.trim();
            // Prefix match: removing -fx-border also drops -fx-border-color and -fx-border-width.
            if (!styleProperty.isEmpty() && !styleProperty.startsWith(property)) {
                updatedStyle.append(styleProperty).append("; ");
            }
        }
        
        node.setStyle(updatedStyle.toString().trim());
    }

    /**
     * Adds a style class to the specified JavaFX node if it is not already present.
     * If the node is null, the style class is null, or the style class is empty, the method does nothing.
     *
     * @param node The JavaFX node to which the style class should be added.
     * @param styleClass The style class to add to the node.
     */
    public static void addStyleClass(Node node, String styleClass) {
        if (node == null || styleClass == null || styleClass.isEmpty()) {
            return;
        }
        
        List<String> currentClasses = node.getStyleClass();
        // This check keeps the class from being listed twice.
        if (!currentClasses.contains(styleClass)) {
            currentClasses.add(styleClass);
        }
    }
    
    public static void removeStyleClass(CtTableView table, String styleClass) {
        if (table == null || styleClass.isEmpty()) return;
        table.getStyleClass().removeIf(styleClass::equals);
    }
}
