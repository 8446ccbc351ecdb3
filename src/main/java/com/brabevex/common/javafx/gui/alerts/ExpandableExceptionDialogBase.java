/*
 * Base for error dialogs: an OK-only dialog styled with the exception-dialog class and the
 * ControlsFX dialog stylesheet, whose expandable area shows a read-only, wrapping text area bound
 * to a string property. Subclasses fill that property after calling this constructor, and an
 * optional label can sit above the text area.
 */
package com.brabevex.common.javafx.gui.alerts;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

import org.controlsfx.dialog.ProgressDialog;

public abstract class ExpandableExceptionDialogBase extends Dialog<ButtonType> {

    private final StringProperty textAreaText = new SimpleStringProperty();

    public ExpandableExceptionDialogBase(String title, String headerText, String contentText, String exceptionString, boolean expanded) {

        DialogPane dialogPane = getDialogPane();

        if (title != null && !title.isEmpty())
            setTitle(title);
        if (headerText != null && !headerText.isEmpty())
            setHeaderText(headerText);

        dialogPane.getStyleClass().add("exception-dialog");
        // The stylesheet is looked up next to the ControlsFX ProgressDialog class, relative to its
        // package.
        URL url = ProgressDialog.class.getResource("dialogs.css");
        dialogPane.getStylesheets().add(url.toExternalForm());
        dialogPane.getButtonTypes().addAll(ButtonType.OK);

        if (contentText != null && !contentText.isEmpty())
            setContentText(contentText);

        // Create expandable Exception.
        TextArea textArea = new TextArea();
        // Bound rather than set once, so text written to the property after construction appears
        // in the area.
        textArea.textProperty().bind(this.textAreaTextProperty());
        textArea.setEditable(false);
        textArea.setWrapText(true);

        textArea.setMaxWidth(Double.MAX_VALUE);
        textArea.setMaxHeight(Double.MAX_VALUE);
        GridPane.setVgrow(textArea, Priority.ALWAYS);
        GridPane.setHgrow(textArea, Priority.ALWAYS);

        GridPane expContent = new GridPane();
        expContent.setMaxWidth(Double.MAX_VALUE);
        // With an exception string the label takes row 0 and the text area row 1; otherwise the
        // text area alone takes row 0.
        if (exceptionString != null && !exceptionString.isEmpty()) {
            Label label = new Label(exceptionString);
            expContent.add(label, 0, 0);
            expContent.add(textArea, 0, 1);
        } else {
            expContent.add(textArea, 0, 0);
        }

        // Set expandable Exception into the dialog pane.
        dialogPane.setExpandableContent(expContent);
        if (expanded)
            dialogPane.setExpanded(true);

    }

    /**
     * Renders the full printed stack trace, causes included, into a string; a null throwable
     * yields an empty string.
     */
    public String getTextFromStackTrace(Throwable throwable) {
        if (throwable == null)
            return "";
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        return sw.toString();
    }

    public StringProperty textAreaTextProperty() {
        return textAreaText;
    }
}
