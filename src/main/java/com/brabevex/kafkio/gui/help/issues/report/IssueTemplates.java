/*
 * Provides starter texts for bug reports and feature requests. It also checks whether a
 * description is blank or still contains one of those texts in full.
 */
package com.brabevex.kafkio.gui.help.issues.report;

import com.brabevex.common.util.TextUtils;

import java.util.Arrays;
import java.util.List;

/**
 * A collection of standardized templates for different types of issues that users can report.
 * Each template provides a guide for filling out necessary information in a structured format.
 */
public final class IssueTemplates {

    // the string templates

    public static String BUG_REPORT_TEMPLATE =
            "Bug Report:\n" +
                    "\n" +
                    "1. **Steps to Reproduce**: (List the actions you took)\n" +
                    "2. **Expected Outcome**: (What you expected to happen)\n" +
                    "3. **Actual Outcome**: (What actually happened, include any error messages)\n" +
                    "\n" +
                    "Example: 'Clicked 'Save', expected confirmation, but nothing happened.'";

    public static String FEATURE_REQUEST_TEMPLATE =
            "Feature Request:\n" +
                    "\n" +
                    "1. **Feature Overview**: (Briefly describe the feature)\n" +
                    "2. **Problem It Solves**: (What problem does this address?)\n" +
                    "3. **How It Should Work**: (Any specific details)\n" +
                    "\n" +
                    "Example: 'Add a dark mode to reduce eye strain when using the app at night.'";


    /**
     * The list holds the strings the two fields had when the class was initialised. Reassigning
     * those public fields later does not change what isBlankOrTemplate compares against.
     */
    public static final List<String> TEMPLATES = Arrays.asList(
            IssueTemplates.BUG_REPORT_TEMPLATE,
            IssueTemplates.FEATURE_REQUEST_TEMPLATE);


    /**
     * Blank input returns true at once. Otherwise it uses contains, so a description that still
     * includes a whole template counts even with text added around it. Editing any part of the
     * template makes it pass, and "Bug Report:" alone returns false.
     */
    public static boolean isBlankOrTemplate(String description) {

        if (TextUtils.isBlank(description)) {
            return true;
        }

        for (String t : TEMPLATES) {
            if (description.contains(t))
                return true;
        }

        return false;
    }

}
