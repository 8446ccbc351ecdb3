/*
 * Long variant of the nullable factory: null shows as empty text, empty text or a lone '-' parses
 * back to null, and stepping from a null value sets 1.
 */
package com.brabevex.common.javafx.gui.controls.spinner;

import javafx.util.StringConverter;

public final class NullableLongSpinnerValueFactory extends LongSpinnerValueFactory {
    public NullableLongSpinnerValueFactory(long min, long max, long initialValue, int amountToStepBy) {
        super(min, max, initialValue, amountToStepBy);
        this.setConverter(new StringConverter<Long>() {

            @Override
            public final String toString(Long value) {
                return value == null ? "" : value.toString();
            }

            @Override
            public final Long fromString(String string) {
                // Any other text goes to Long.parseLong and throws NumberFormatException when it
                // is not a valid long.
                return (string == null || string.isEmpty() || string.trim().equals("-")) ? null : Long.parseLong(string);
            }
        });
    }

    @Override
    public final void decrement(int steps) {
        // Must come before super.decrement, which unboxes the value; the base value listener then
        // clamps 1 into [min, max] if it lies outside, e.g. min 5 gives 5.
        if (getValue() == null) {
            setValue((long)1);
        } else {
            super.decrement(steps);
        }
    }

    @Override
    public final void increment(int steps) {
        if (getValue() == null) {
            setValue((long)1);
        } else {
            super.increment(steps);
        }
    }
}
