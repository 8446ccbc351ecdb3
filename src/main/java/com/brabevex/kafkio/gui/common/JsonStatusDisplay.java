/*
 * Shows the outcome of a JSON validation in an info label. Success gives a plain text with no
 * pop-over; failure gives a short text plus a pop-over listing line, column and parser message.
 */
package com.brabevex.kafkio.gui.common;

import com.brabevex.common.javafx.gui.controls.InfoLabel;

import json.errors.JsonErrorInfo;

import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

/**
 * Utility class for managing the JSON validation status display
 */
public final class JsonStatusDisplay {

    public static void updateStatus(JsonErrorInfo error, InfoLabel jsonValidationStatus) {
        ObservableList<String> styleClass = jsonValidationStatus.getField().getStyleClass();
        // A null error means the JSON parsed. Both style classes are removed before one is
        // re-added, so repeated calls leave a single class.
        if (error == null) {
            styleClass.remove("error-message");
            styleClass.remove("info-message");
            styleClass.add("info-message");

            // Clearing the pop-over content drops details left from an earlier failure.
            jsonValidationStatus.setContentForInfoPopOver(null);
            jsonValidationStatus.setText("success");
        } else {
            styleClass.remove("info-message");
            styleClass.remove("error-message");
            styleClass.add("error-message");

            var lineNumber = error.getLineNumber();
            Label lineLabel = new Label("Line: " + lineNumber);
            Label columnLabel = new Label("Column: " + error.getColumnNumber());
            Label messageLabel = new Label("Message: " + error.getMessage());
            Label errorTypeHeader = new Label("JSON parse error.");
            errorTypeHeader.setPadding(new Insets(0, 0, 5, 0));

            VBox jsonErrorContent = new VBox(4);
            jsonErrorContent.getChildren().addAll(
                    errorTypeHeader, lineLabel, columnLabel, messageLabel);

            jsonValidationStatus.setContentForInfoPopOver(jsonErrorContent);

            // Display the most relevant error info; details are in the pop-over
            jsonValidationStatus.setText("failed @ line " + error.getLineNumber());
        }
    }
}
