/*
 * Supplies long values to a Spinner, keeping them within a min/max range and stepping by a fixed
 * int amount, with optional wrapping past the ends. The min and max properties repair themselves
 * and the current value whenever they change. A value listener clamps any value set from outside
 * the range. Text conversion uses LongStringConverter unless a subclass replaces it.
 */
package com.brabevex.common.javafx.gui.controls.spinner;

import javafx.beans.NamedArg;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.scene.control.SpinnerValueFactory;
import javafx.util.converter.LongStringConverter;

public class LongSpinnerValueFactory extends SpinnerValueFactory<Long> {

    /**
     * Invalidation hook: a new min above max is reset to max; otherwise a current value below it
     * is raised to it. Nothing is checked while the value is null, which is the case during
     * construction.
     */
    private final LongProperty min = new SimpleLongProperty(this, "min") {
        @Override
        protected void invalidated() {
            // ensure new min is always less than the current maximum
            final Long v = LongSpinnerValueFactory.this.getValue();
            if (v == null) {
                return;
            }

            final long min = get();
            if (min > getMax()) {
                setMin(getMax());
                return;
            }
            if (v < min) {
                LongSpinnerValueFactory.this.setValue(min);
            }
        }
    };

    /**
     * Mirror of min: a max below min is reset to min, and a current value above it is lowered to
     * it.
     */
    private final LongProperty max = new SimpleLongProperty(this, "max") {
        @Override
        protected void invalidated() {
            // ensure new max is always greater than the current minimum
            final Long v = LongSpinnerValueFactory.this.getValue();
            if (v == null) {
                return;
            }

            final long max = get();
            if (max < getMin()) {
                setMax(getMin());
                return;
            }
            if (v > max) {
                LongSpinnerValueFactory.this.setValue(max);
            }
        }
    };

    private final IntegerProperty amountToStepBy = new SimpleIntegerProperty(this, "amountToStepBy");

    public LongSpinnerValueFactory(@NamedArg("min") long min, @NamedArg("max") long max,
            @NamedArg("initialValue") long initialValue, @NamedArg("amountToStepBy") int amountToStepBy) {
        // Bounds are set before any value exists, so their invalidation hooks return early here.
        setMin(min);
        setMax(max);
        this.amountToStepBy.set(amountToStepBy);
        this.setConverter(new LongStringConverter());

        // Clamps every later value into [min, max]; null passes through unchanged, which the
        // nullable subclass relies on.
        valueProperty().addListener((o, oldValue, newValue) -> {
            if (newValue == null)
                return;
            if (newValue < this.min.get()) {
                setValue(this.min.get());
            } else if (newValue > this.max.get()) {
                setValue(this.max.get());
            }
        });
        // An initial value outside the range falls back to min, e.g. min 5, max 10, initial 20
        // gives 5.
        setValue((initialValue >= min) && (initialValue <= max) ? initialValue : min);
    }

    public final void setMin(final long value) {
        this.min.set(value);
    }

    public final long getMin() {
        return this.min.get();
    }

    public final void setMax(long value) {
        this.max.set(value);
    }

    public final long getMax() {
        return this.max.get();
    }

    private long getAmountToStepBy() {
        return amountToStepBy.get();
    }

    @Override
    public void decrement(int steps) {
        final long min = this.min.get();
        final long max = this.max.get();
        // Unboxed in the subtraction below, so the value must not be null here; the nullable
        // subclass handles null before calling this.
        Long currentValue = getValue();
        final long newIndex = currentValue - (steps * getAmountToStepBy());
        // Below min the value either wraps or clamps. Wrap example with min 0, max 10, value 2,
        // step 5: newIndex is -3, wrap gives -3 % 10 + 10 = 7, plus 1 is 8.
        setValue(newIndex >= min ? newIndex
                : isWrapAround() ? wrap(newIndex, min, max) + 1
                : min);
    }

    @Override
    public void increment(int steps) {
        final long min = this.min.get();
        final long max = this.max.get();
        Long currentValue = getValue();
        final long newIndex = currentValue + (steps * getAmountToStepBy());
        // Above max the value either wraps or clamps. Wrap example with min 0, max 10, value 8,
        // step 5: newIndex is 13, wrap gives 13 % 10 = 3, minus 1 is 2.
        setValue(newIndex <= max ? newIndex
                : isWrapAround() ? wrap(newIndex, min, max) - 1
                : max);
    }

    /**
     * Reduces value modulo max and shifts results that land on the wrong side of min by max - min;
     * a zero max throws a RuntimeException instead of dividing by zero.
     */
    private static long wrap(long value, long min, long max) {
        if (max == 0) {
            // avoid a / by zero
            throw new RuntimeException();
        }
        long r = value % max;
        return r > min && max < min ? r + max - min
                : r < min && max > min ? r + max - min
                : r;
    }
}
