/*
 * Lists the kinds of issue a user can report, each shown through a translated label.
 */
package com.brabevex.kafkio.gui.help.issues.report;

import static com.brabevex.common.javafx.logic.l10n.Localizer.translate;

public enum IssueType {

    ERROR,
    FEATURE_REQUEST,
    FEEDBACK,
    OTHER;


    @Override
    public final String toString() {
        if (equals(ERROR)) {
            return translate("Error / bug");
        }
        if (equals(FEATURE_REQUEST)) {
            return translate("Feature");
        }
        if (equals(OTHER)) {
            return translate("Other");
        }
        if (equals(FEEDBACK)) {
            return translate("Feedback");
        }
        // Each of the four constants returns above, so this throw is reached only by a constant
        // that has no label.
        throw new IllegalArgumentException("Unsupported key type");
    }
}
