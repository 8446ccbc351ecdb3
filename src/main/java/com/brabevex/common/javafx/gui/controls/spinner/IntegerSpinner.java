/*
 * Builds an Integer spinner bounded by min and max that can optionally accept an empty editor as
 * null. The shorter constructors chain down to the five-argument one, with a step of 1 and
 * non-nullable as defaults. That constructor chooses the value factory, sets editability and
 * installs a range text formatter on the editor.
 */
package com.brabevex.common.javafx.gui.controls.spinner;

import com.brabevex.common.javafx.gui.controls.helpers.ControlHelper;

import javafx.beans.NamedArg;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;

/**
 * Spinner for integer ranges supporting null.
 */
public class IntegerSpinner extends Spinner<Integer> {

    public IntegerSpinner(@NamedArg("min") int min, @NamedArg("max") int max, @NamedArg("initialValue") int initialValue) {
        this(min, max, initialValue, false);
    }

    public IntegerSpinner(@NamedArg("min") int min, @NamedArg("max") int max, @NamedArg("initialValue") int initialValue, @NamedArg("nullable") boolean nullable) {
        this(min, max, initialValue, 1, nullable);
    }

    public IntegerSpinner(@NamedArg("min") int min, @NamedArg("max") int max, @NamedArg("initialValue") int initialValue, @NamedArg("amountToStepBy") int amountToStepBy) {
        this(min, max, initialValue, amountToStepBy, false);
    }

    public IntegerSpinner(@NamedArg("min") int min, @NamedArg("max") int max, @NamedArg("initialValue") int initialValue, @NamedArg("amountToStepBy") int amountToStepBy, @NamedArg("nullable") boolean nullable) {
        // A plain integer factory is needed for the super call; the nullable case replaces it
        // right after.
        super((SpinnerValueFactory<Integer>) new SpinnerValueFactory.IntegerSpinnerValueFactory(min, max, initialValue, amountToStepBy));

        if (nullable) {
            setValueFactory(new NullableIntegerSpinnerValueFactory(min, max, initialValue, amountToStepBy));
            // Nullable spinners are editable so the user can clear the text to get null;
            // non-nullable ones change only through the arrows.
            setEditable(true);
        } else {
            setEditable(false);
        }

        // Applied in both cases, after the factory has been chosen.
        getEditor().setTextFormatter(ControlHelper.createRangeFormatter(min, max));
    }
}
