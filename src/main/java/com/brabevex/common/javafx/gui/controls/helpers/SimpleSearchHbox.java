/*
 * Holds a search text field and a toggle button whose selected state stands for regex mode, inside
 * an HBox whose spacing comes from the padding argument.
 */
package com.brabevex.common.javafx.gui.controls.helpers;

import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.HBox;

import lombok.Getter;

/**
 * HBox control for simple searches with a TextField and a regular expression toggle-button.
 */
@Getter
public class SimpleSearchHbox extends HBox {

    private final TextField textField;
    private final ToggleButton regexButton;

    public SimpleSearchHbox(int padding, TextField textField, ToggleButton regexButton) {
        // HBox(double) takes the spacing between children, so the padding value here sets spacing.
        super(padding);
        this.textField = textField;
        this.regexButton = regexButton;
    }

    public void setRegexEnabled(boolean enabled) {
        // Regex mode is kept only as the button's selection, so code and the button's visible
        // state cannot disagree.
        regexButton.setSelected(enabled);
    }

    public boolean isRegexEnabled() {
        return regexButton.isSelected();
    }

}
