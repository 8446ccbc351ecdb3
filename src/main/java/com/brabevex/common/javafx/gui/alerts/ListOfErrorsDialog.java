/*
 * Dialog whose expandable text area lists the given errors with a blank line between them, so two
 * errors fill three lines.
 */
package com.brabevex.common.javafx.gui.alerts;

import java.util.List;

public class ListOfErrorsDialog extends ExpandableExceptionDialogBase {

    public ListOfErrorsDialog(String title, String headerText, String contentText, String exceptionString, List<String> errors, boolean expanded) {
        super(title, headerText, contentText, exceptionString, expanded);
        String errorsText = String.join("\n\n", errors);
        textAreaTextProperty().set(errorsText);
    }

}
