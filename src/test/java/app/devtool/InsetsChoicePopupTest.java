/*
 * Drives the inspector's value editors directly, without showing any popup. Each test builds an
 * editor's content, types text into its fields and calls apply, then reads the result back from
 * the inspected HBox. The editors change the node through a setter looked up on HBox by
 * reflection.
 */
package app.devtool;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;

import org.junit.jupiter.api.Test;

import testsupport.Fx;

/**
 * The inspector's insets editor, as DevNodeInfoTool builds it for a node's padding, sets the
 * padding typed into its fields on the node.
 */
class InsetsChoicePopupTest {

    @Test
    void insetsEditorSetsThePaddingOfTheInspectedNode() throws Exception {
        Fx.start();

        // Carries the padding, or whatever was thrown, out of the FX thread. Because Throwable is
        // caught below, a failure there ends the wait at once instead of running into the
        // ten-second timeout.
        CompletableFuture<Insets> padding = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                HBox node = new HBox();
                // The starting insets are the node's current padding, so the editor opens on what
                // the node already has.
                ChoiceBase editor = new InsetsChoicePopup.InsetsChoicePopupBuilder()
                        .setter(node.getClass().getMethod("setPadding", Insets.class))
                        .title("padding")
                        .insets(node.getPadding())
                        .node(node)
                        .build();
                Parent content = (Parent) editor.buildContent();
                String[] values = {"10", "20", "30", "40"};
                int i = 0;
                // Each row's second child is taken to be its text field. Values go in row order,
                // so the expected Insets(10, 20, 30, 40) means the rows run top, right, bottom,
                // left.
                for (Node row : content.getChildrenUnmodifiable()) {
                    ((TextField) ((Parent) row).getChildrenUnmodifiable().get(1)).setText(values[i++]);
                }
                editor.apply();
                padding.complete(node.getPadding());
            } catch (Throwable e) {
                padding.completeExceptionally(e);
            }
        });
        assertEquals(new Insets(10, 20, 30, 40), padding.get(10, TimeUnit.SECONDS));
    }

    /**
     * Text that the numeric fields let through but that is no number sets nothing and throws
     * nothing: an emptied min-height field, and a padding field left as a minus sign.
     */
    @Test
    void fieldLeftWithoutANumberSetsNothing() throws Exception {
        Fx.start();

        // The HBox returned from the lambda is what the assertions read, after both editors have
        // applied.
        HBox node = Fx.call(() -> {
            HBox inspected = new HBox();
            // A min height of 5 gives the first check a value that would have to change if an
            // empty field were applied as a number.
            inspected.setMinHeight(5);
            ChoiceBase minHeight = DoubleChoicePopup.builder()
                    .node(inspected)
                    .property(inspected.minHeightProperty())
                    .setter(inspected.getClass().getMethod("setMinHeight", double.class))
                    .build();
            // The field is then cleared, which leaves text that parses to no number; apply must
            // keep 5 in place.
            Parent row = (Parent) minHeight.buildContent();
            ((TextField) row.getChildrenUnmodifiable().get(1)).setText("");
            minHeight.apply();

            ChoiceBase padding = new InsetsChoicePopup.InsetsChoicePopupBuilder()
                    .setter(inspected.getClass().getMethod("setPadding", Insets.class))
                    .title("padding")
                    .insets(inspected.getPadding())
                    .node(inspected)
                    .build();
            // Only the first row's field, the top value, is set to a lone minus sign, which a
            // numeric field can hold while a negative value is typed.
            Parent content = (Parent) padding.buildContent();
            ((TextField) ((Parent) content.getChildrenUnmodifiable().get(0)).getChildrenUnmodifiable().get(1)).setText("-");
            padding.apply();
            return inspected;
        });
        assertEquals(5, node.getMinHeight());
        // HBox padding starts as Insets.EMPTY, so this equality shows that the padding editor set
        // nothing.
        assertEquals(Insets.EMPTY, node.getPadding());
    }
}
