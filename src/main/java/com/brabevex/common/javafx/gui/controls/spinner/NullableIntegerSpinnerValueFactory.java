/*
 * Integer spinner factory that allows a null value: its converter maps null to empty text and
 * back, and stepping from null starts at 1 instead of failing on the missing value.
 */
package com.brabevex.common.javafx.gui.controls.spinner;

import javafx.scene.control.SpinnerValueFactory;
import javafx.util.StringConverter;

public final class NullableIntegerSpinnerValueFactory extends SpinnerValueFactory.IntegerSpinnerValueFactory {
    public NullableIntegerSpinnerValueFactory(int min, int max, int initialValue, int amountToStepBy) {
        super(min, max, initialValue, amountToStepBy);
        this.setConverter(new StringConverter<Integer>() {

            @Override
            public final String toString(Integer value) {
                return value == null ? "" : value.toString();
            }

            @Override
            public final Integer fromString(String string) {
                // Empty text or a lone minus sign, as typed before a negative number, reads as
                // null; any other text goes to Integer.parseInt, which throws
                // NumberFormatException on non-numbers.
                return (string == null || string.isEmpty() || string.trim().equals("-")) ? null : Integer.parseInt(string);
            }
        });
    }
    @Override
    public final void decrement(int steps) {
        // From null, both directions set 1 and ignore steps.
        if(getValue() == null) {
            setValue(1);
        } else {
            super.decrement(steps);
        }
    }
    @Override
    public final void increment(int steps) {
        if(getValue() == null) {
            setValue(1);
        } else {
            super.increment(steps);
        }
    }
}
