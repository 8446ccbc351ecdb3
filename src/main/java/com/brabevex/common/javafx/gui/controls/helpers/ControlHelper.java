/*
 * Static helpers for JavaFX controls: a filter that intercepts a dialog button's action, an info
 * popover on a button, and integer-only text formatters. updateDragState and clearDragOver toggle
 * the drag-over pseudo classes on a cell for CSS. setShown and bindVisibility tie visibility and
 * layout participation together.
 */
package com.brabevex.common.javafx.gui.controls.helpers;

import com.brabevex.common.javafx.gui.controls.InfoFieldBase;
import com.brabevex.common.javafx.gui.controls.InfoLabel;

import java.util.function.Consumer;
import java.util.function.UnaryOperator;
import java.util.regex.Pattern;

import javafx.beans.value.ObservableValue;
import javafx.css.PseudoClass;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Cell;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextFormatter;
import javafx.scene.input.DragEvent;

public final class ControlHelper {
    /**
     * CSS states for drag feedback; updateDragState sets the top and bottom states, and
     * clearDragOver removes all three.
     */
    public static final PseudoClass dragOverBottom = PseudoClass.getPseudoClass("drag-over-bottom");
    public static final PseudoClass dragOverCenter = PseudoClass.getPseudoClass("drag-over-center");
    public static final PseudoClass dragOverTop = PseudoClass.getPseudoClass("drag-over-top");

    /**
     * A filter runs before the button's default handler, so consuming the event keeps the dialog
     * from closing and leaves that decision to the callback.
     */
    public static void addButtonFilter(final ButtonType buttonType, final DialogPane pane, final Consumer<Event> callback) {
        final Button button = findButton(buttonType, pane);
        button.addEventFilter(ActionEvent.ACTION, event -> {
            callback.accept(event);
            event.consume();
        });
    }

    /**
     * lookupButton returns a Node; the cast assumes it is a Button, and a button type missing from
     * the pane yields null.
     */
    public static Button findButton(final ButtonType buttonType, final DialogPane pane) {
        return (Button) pane.lookupButton(buttonType);
    }

    /**
     * The button's text moves into an InfoLabel graphic, and the button's own text is cleared so
     * the label is not shown twice.
     */
    public static void setInfoPopOver(final Button button, final String content) {
        final InfoFieldBase contentNode = new InfoLabel(button.getText());
        button.setText("");
        contentNode.withContentForInfoPopOver(content);
        button.setGraphic(contentNode);
    }

    /**
     * create a TextFormatter for Long values
     *
     * @return the TextFormatter
     */
    public static TextFormatter<String> createLongFormatter() {
        // Uses the full long range, so any whole number that fits in a long is accepted.
        return createRangeFormatter(Long.MIN_VALUE, Long.MAX_VALUE);
    }

    /**
     * Create a TextFormatter accepting only integer input within the given range
     *
     * @param min the smallest allowed value
     * @param max the largest allowed value
     * @return the TextFormatter
     */
    public static TextFormatter<String> createRangeFormatter(Number min, Number max) {
        // Accepts an optional leading minus followed by digits, including the empty text and a
        // lone "-", so partial input can be typed.
        final Pattern validEditingState = Pattern.compile("-?\\d*");

        final UnaryOperator<TextFormatter.Change> filter = change -> {
            // This is the whole field text as it would be after the edit, not just the inserted
            // characters.
            String text = change.getControlNewText();
            if (validEditingState.matcher(text).matches()) {
                if (text.isEmpty()) {
                    return change;
                }

                // A lone "-" is allowed only when min is negative; the bounds go through
                // longValue, so fractional bounds are truncated (min 1.9 acts as 1).
                try {
                    // Unary minus allowed?
                    if (text.equalsIgnoreCase("-") && min.longValue() < 0)
                        return change;

                    // Valid number in range?
                    final long value = Long.parseLong(text);

                    // Both bounds are inclusive: with range 1..100, "100" passes and "101" returns
                    // null, so the field keeps its previous text.
                    if (value <= max.longValue() && value >= min.longValue())
                        return change;
                } catch (NumberFormatException e) {
                    // Digit strings too long for a long, such as 20 digits, fail to parse and are
                    // rejected.
                    return null; // Invalid number -> change is not allowed!
                }
            }
            return null;
        };

        return new TextFormatter<>(filter);
    }

    private static void clearPseudoClasses(final Cell<?> cell, PseudoClass... allClasses) {
        for (final PseudoClass pc : allClasses)
            cell.pseudoClassStateChanged(pc, false);
    }

    /**
     * Sets the drag-over state on a generic cell
     */
    public static void updateDragState(final Cell<?> cell, final DragEvent event) {
        final VerticalPosition pos;

        // The top and bottom quarters are the edge zones; for a cell 40 high, y ≤ 10 is TOP, y ≥
        // 30 is BOTTOM, and anything between is CENTER.
        if ((cell.getHeight() * 0.25) >= event.getY())
            pos = VerticalPosition.TOP;
        else if ((cell.getHeight() * 0.75) <= event.getY())
            pos = VerticalPosition.BOTTOM;
        else
            pos = VerticalPosition.CENTER;

        switch (pos) {
            case TOP -> {
                // Skipping when the state is already set avoids clearing and re-setting it on
                // every drag event inside the same zone.
                if (!cell.getPseudoClassStates().contains(dragOverTop)) {
                    clearDragOver(cell);
                    cell.pseudoClassStateChanged(dragOverTop, true);
                }
            }
            case BOTTOM -> {
                if (!cell.getPseudoClassStates().contains(dragOverBottom)) {
                    clearDragOver(cell);
                    cell.pseudoClassStateChanged(dragOverBottom, true);
                }
            }
            // The center zone leaves the current marker as it is, so dragging from the top quarter
            // into the middle keeps the top highlight.
            case CENTER -> {}
        }
    }

    public static void clearDragOver(final Cell<?> cell) {
        clearPseudoClasses(cell, dragOverBottom, dragOverCenter, dragOverTop);
    }

    /**
     * Also clears managed, so hidden nodes take up no layout space.
     */
    public static void setShown(boolean shown, Node... nodes) {
        for (Node node : nodes) {
            node.setVisible(shown);
            node.setManaged(shown);
        }
    }

    /**
     * Once bound, these properties cannot be changed with setShown, because setting a bound
     * property throws.
     */
    public static void bindVisibility(Node node, ObservableValue<Boolean> binding) {
        node.managedProperty().bind(binding);
        node.visibleProperty().bind(binding);
    }
}
