/*
 * Lets the user edit the solid-color fills of a Region's background and writes a rebuilt
 * Background back through a reflected setter. buildContent walks the current fills and, for each
 * Color fill, adds a color picker and four inset fields and keeps the fill's corner radii. Fills
 * of any other paint are saved under their position. apply rebuilds the fill list in its original
 * order from those controls and saved fills and invokes the setter on the node, so buildContent
 * must run before apply.
 */
package app.devtool;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.property.Property;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import lombok.Builder;

public final class BackgroundChoicePopup extends ChoiceBase {
    
    private final Node node;
    private final Method method;
    private final Property<?> property;
    
    /**
     * Holds four fields per Color fill in top, right, bottom, left order, so the fields of the
     * p-th Color fill sit at indexes 4p to 4p+3.
     */
    private final List<TextField> insetFields = new ArrayList<>();
    private final List<ColorPicker> colorPickers = new ArrayList<>();
    /**
     * Parallel to colorPickers: entry p holds the radii of the p-th Color fill, which apply reuses
     * unchanged.
     */
    private final List<CornerRadii> cornerRadii = new ArrayList<>();
    /**
     * Keys are positions in the original fill list whose paint is not a Color; apply puts these
     * fills back at the same positions unchanged.
     */
    private final Map<Integer, BackgroundFill> otherFills = new HashMap<>();
    
    @Builder
    public BackgroundChoicePopup(Node node, Method setter, Property<?> property) {
        this.node = node;
        this.property = property;
        this.method = setter;
    }
    
    @Override
    public final Node buildContent() {
        VBox vBox = NodeFactory.vBox();
        Background background = ((Region) node).getBackground();
        
        // i walks every fill, while n counts only Color fills for 1-based labels; for fills
        // [Color, gradient, Color] the labels are 1 and 2 and otherFills becomes {1: gradient}.
        for (int i = 0, n = 1; i < background.getFills().size(); i++) {
            ColorPicker colorPicker = new ColorPicker();
            BackgroundFill fill = background.getFills().get(i);
            
            if (fill.getFill() instanceof Color color) {
                
                colorPicker.setValue(color);
                cornerRadii.add(fill.getRadii());
                colorPickers.add(colorPicker);
                vBox.getChildren().add(NodeFactory.hBox(
                        new Label("Background fill " + n + " color:"),
                        colorPicker));
                
                addInsetField(insetFields, vBox, "Background fill " + n + " insets top:", fill.getInsets()
                                                                                              .getTop());
                addInsetField(insetFields, vBox, "Background fill " + n + " insets right:", fill.getInsets()
                                                                                                .getRight());
                addInsetField(insetFields, vBox, "Background fill " + n + " insets bottom:", fill.getInsets()
                                                                                                 .getBottom());
                addInsetField(insetFields, vBox, "Background fill " + n + " insets left:", fill.getInsets()
                                                                                                .getLeft());
                ++n;
            } else otherFills.put(i, fill);
        }
        
        vBox.setAlignment(Pos.CENTER);
        return vBox;
    }
    
    /**
     * Static and given its target list, so the caller decides which list collects the field.
     */
    private static void addInsetField(List<TextField> textFields, VBox vBox, String labelText, double value) {
        Label label = new Label(labelText);
        TextField textField = NodeFactory.numericField();
        textField.setPrefWidth(80);
        textField.setText(String.valueOf(value));
        textFields.add(textField);
        label.setPrefWidth(175);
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
        // Returning null makes ChoiceBase.isBound report false for this popup.
        return null;
    }
    
    
    @Override
    public final void apply() {
        List<BackgroundFill> bf = new ArrayList<>();
        
        // Non-color fills keep their original positions between the edited color fills
        int fillCount = colorPickers.size() + otherFills.size();
        // i walks the original positions and p only the Color fills; with two pickers and
        // otherFills {1}, fillCount is 3: i=0 builds from p=0, i=1 copies the saved fill, i=2
        // builds from p=1 using inset fields 4 to 7.
        for (int i = 0, p = 0; i < fillCount; i++) {
            
            if (otherFills.containsKey(i)) {
                bf.add(otherFills.get(i));
                continue;
            }
            
            // Double.parseDouble throws NumberFormatException for text the numeric filter allows,
            // such as "" or "-"; it is not caught here and leaves apply before the setter runs.
            BackgroundFill newFill =
                    new BackgroundFill(
                            colorPickers.get(p).getValue(),
                            cornerRadii.get(p),
                            new Insets(
                                    Double.parseDouble(insetFields.get(4 * p).getText()),
                                    Double.parseDouble(insetFields.get(4 * p + 1).getText()),
                                    Double.parseDouble(insetFields.get(4 * p + 2).getText()),
                                    Double.parseDouble(insetFields.get(4 * p + 3).getText()))
                    );
            bf.add(newFill);
            p++;
        }
        
        Background newBackground = new Background(bf.toArray(new BackgroundFill[0]));
        try {
            // The setter is invoked on node and must accept a Background; reflection failures come
            // out unchecked, wrapped in RuntimeException.
            method.invoke(node, newBackground);
        } catch (IllegalAccessException | InvocationTargetException ex) {
            throw new RuntimeException(ex);
        }
        
    }
    
    @Override
    public final String describe() {
        // Reads the property field directly, since getProperty returns null for this popup.
        return node.getClass()
                   .getTypeName() + ": " + property.getName();
    }
}
