/*
 * Long counterpart of IntegerSpinner: the constructors chain down to the five-argument one, which
 * defaults to a step of 1 and non-nullable. It uses LongSpinnerValueFactory, swaps in the nullable
 * variant when asked, then installs ControlHelper's min/max formatter on the editor.
 */
package com.brabevex.common.javafx.gui.controls.spinner;

import com.brabevex.common.javafx.gui.controls.helpers.ControlHelper;

import javafx.beans.NamedArg;
import javafx.scene.control.Spinner;

/**
 * Spinner for long ranges supporting null.
 */
public class LongSpinner extends Spinner<Long> {

    public LongSpinner(@NamedArg("min") long min, @NamedArg("max") long max, @NamedArg("initialValue") long initialValue) {
        this(min, max, initialValue, false);
    }

    public LongSpinner(@NamedArg("min") long min, @NamedArg("max") long max, @NamedArg("initialValue") long initialValue, @NamedArg("nullable") boolean nullable) {
        this(min, max, initialValue, 1, nullable);
    }

    public LongSpinner(@NamedArg("min") long min, @NamedArg("max") long max, @NamedArg("initialValue") long initialValue, @NamedArg("amountToStepBy") int amountToStepBy) {
        this(min, max, initialValue, amountToStepBy, false);
    }

    public LongSpinner(@NamedArg("min") long min, @NamedArg("max") long max, @NamedArg("initialValue") long initialValue, @NamedArg("amountToStepBy") int amountToStepBy, @NamedArg("nullable") boolean nullable) {
        // The step stays an int even though the values are long.
        super(new LongSpinnerValueFactory(min, max, initialValue, amountToStepBy));

        if (nullable) {
            setValueFactory(new NullableLongSpinnerValueFactory(min, max, initialValue, amountToStepBy));
            // Only the nullable spinner is editable, letting users clear the field to null;
            // otherwise values change only by stepping.
            setEditable(true);
        } else {
            setEditable(false);
        }

        getEditor().setTextFormatter(ControlHelper.createRangeFormatter(min, max));
    }

}
