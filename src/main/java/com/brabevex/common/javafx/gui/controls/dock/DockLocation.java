/*
 * The four edges a dock toolbar can redock to; the value only selects the redock icon.
 */
package com.brabevex.common.javafx.gui.controls.dock;

public enum DockLocation {
    TOP,
    BOTTOM,
    LEFT,
    RIGHT
}
