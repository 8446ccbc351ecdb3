/*
 * Turns a group of validators on or off inside a shared CompositeValidator by adding or removing
 * them together.
 */
package com.brabevex.common.javafx.gui.controls.helpers;

import de.saxsys.mvvmfx.utils.validation.CompositeValidator;
import de.saxsys.mvvmfx.utils.validation.Validator;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public final class ValidatorGroup {

    private final CompositeValidator validators;

    public final void setValidators(boolean active, Validator... toApply) {
        for (final Validator validator : toApply) {
            if (active) {
                // The contains check keeps repeated activation from adding the same validator
                // twice.
                if (!validators.getValidators().contains(validator)) {
                    validators.addValidators(validator);
                }
            } else {
                validators.removeValidators(validator);
            }
        }
    }
}
