/*
 * Vertical placements; their declaration order, bottom, center, top, fixes their ordinal values.
 */
package com.brabevex.common.javafx.gui.controls.helpers;

public enum VerticalPosition {
    BOTTOM, CENTER, TOP
}
