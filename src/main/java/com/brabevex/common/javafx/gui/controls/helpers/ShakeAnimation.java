/*
 * Shakes an overlay from side to side by sweeping it between -10 and 10 pixels, after a delay.
 */
package com.brabevex.common.javafx.gui.controls.helpers;

import com.brabevex.common.javafx.gui.controls.table.OverlayLabels;

import javafx.animation.TranslateTransition;
import javafx.util.Duration;

public final class ShakeAnimation {

    public static void shake(final OverlayLabels box, final Duration duration, final Duration delay) {
        // Each cycle is one 60 ms sweep, and auto-reverse alternates its direction. For example,
        // 600 ms gives 10 sweeps, and durations under 60 ms give zero.
        final int cycleCount = (int) (duration.toMillis() / 60);
        final TranslateTransition animation = new TranslateTransition(Duration.millis(60), box);
        animation.setFromX(-10);
        animation.setToX(10);
        animation.setCycleCount(cycleCount);
        animation.setAutoReverse(true);

        // The animation ends at an edge offset, so the node is moved back to its original
        // position.
        animation.setOnFinished(event -> box.setTranslateX(0));

        animation.setDelay(delay);
        animation.play();
    }
}
