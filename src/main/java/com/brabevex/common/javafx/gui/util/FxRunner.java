/*
 * Hands work to the JavaFX application thread, either at once or after a timed pause that runs on
 * that thread.
 */
package com.brabevex.common.javafx.gui.util;

import java.util.concurrent.TimeUnit;

import javafx.animation.PauseTransition;
import javafx.application.Platform;
import javafx.util.Duration;

/**
 * Runs code on the JavaFX application thread.
 */
public final class FxRunner {

	private FxRunner() {
	}

	/**
	 * Runs at once when called on the JavaFX thread, else later on it.
	 */
	public static void runOnFxThread(Runnable runnable) {
		if (Platform.isFxApplicationThread()) {
			runnable.run();
		} else {
			Platform.runLater(runnable);
		}
	}

	/**
	 * toMillis truncates, so a delay of 1500 microseconds waits 1 ms. The runnable runs on the FX
	 * thread when the pause ends.
	 */
	public static void runDelayed(Runnable runnable, long delay, TimeUnit unit) {
		runOnFxThread(() -> {
			final var pause = new PauseTransition(Duration.millis(unit.toMillis(delay)));
			pause.setOnFinished(event -> runnable.run());
			pause.play();
		});
	}
}
