/*
 * Shows an error dialog whose expandable text holds the stack trace of one exception from a list,
 * with Previous and Next links to step through the others. The selected position lives in an
 * integer property that starts at 0. Each link handler moves it by one and rewrites the text, and
 * bindings disable a link at either end. The navigation bar is appended to the caller's VBox,
 * which then becomes the dialog content.
 */
package com.brabevex.common.javafx.gui.alerts;

import java.util.List;
import java.util.Objects;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Hyperlink;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

public class TraversableErrorsDialog extends ExpandableExceptionDialogBase {

    private final IntegerProperty selectedExceptionIndex = new SimpleIntegerProperty(0);
    private final VBox contentBox;

    public TraversableErrorsDialog(String title,
                                   String headerText,
                                   VBox contextNodes, List<Exception> exceptions,boolean hasExpandableText) {
        super(title, headerText, null, "The exception stacktrace was:",hasExpandableText);
        // An empty list passes this check but fails at getFirst below, so callers must pass at
        // least one exception.
        Objects.requireNonNull(exceptions);
        this.contentBox = contextNodes;

        // Add navigation display if necessary
        if (exceptions.size() > 1) {
            // With a single exception there is nothing to step to, so no links are added.
            addNavigationBar(exceptions);
        }

        // Set content
        getDialogPane().setContent(contentBox);

        // Update text to show the currently selected exception stacktrace
        var selectedException = exceptions.getFirst();
        this.textAreaTextProperty().setValue(getTextFromStackTrace(selectedException));
    }

    private void addNavigationBar(List<Exception> exceptions) {
        var previousLink = new Hyperlink("Previous");
        var nextLink = new Hyperlink("Next");

        var spacer = new Region();
        HBox.setHgrow(spacer, javafx.scene.layout.Priority.ALWAYS);

        var navBox = new HBox(previousLink, spacer, nextLink);
        navBox.setAlignment(Pos.CENTER_LEFT);

        previousLink.setOnAction(actionEvent -> {
            int i;
            if ((i = this.selectedExceptionIndex.get()) > 0) {
                this.selectedExceptionIndex.set(i - 1);
                textAreaTextProperty().setValue(getTextFromStackTrace(exceptions.get(i - 1)));
            }

        });
        nextLink.setOnAction(actionEvent -> {
            int i;
            // With three exceptions the last index is 2, so at index 2 the test fails and the text
            // stays unchanged.
            if ((i = this.selectedExceptionIndex.get()) < exceptions.size() - 1) {
                this.selectedExceptionIndex.set(i + 1);
                textAreaTextProperty().setValue(getTextFromStackTrace(exceptions.get(i + 1)));
            }
        });

        // These bindings disable the links at the ends, and the index checks in the handlers act
        // as a second guard.
        previousLink.disableProperty().bind(selectedExceptionIndex.isEqualTo(0));
        nextLink.disableProperty().bind(selectedExceptionIndex.isEqualTo(exceptions.size() - 1));

        VBox.setMargin(navBox, new Insets(20.0, 0.0, 0.0, 0.0));
        contentBox.getChildren().add(navBox);
    }

    public IntegerProperty selectedExceptionIndexProperty() {
        return selectedExceptionIndex;
    }
}
