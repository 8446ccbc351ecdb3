package com.brabevex.common.javafx.gui.controls.codearea;

import com.brabevex.common.util.TextUtils;

import ct.logging.AppLogger;
import ct.menu.EditMenu;
import ct.menu.ReadOnlyMenu;

import java.time.Duration;
import java.util.Collection;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javafx.concurrent.Task;

import lombok.extern.slf4j.Slf4j;

import org.fxmisc.richtext.CodeArea;
import org.fxmisc.richtext.LineNumberFactory;
import org.fxmisc.richtext.model.StyleSpans;
import org.reactfx.Subscription;

/***
 * This code area is a CodeArea with syntax highlighting built in
 */
@Slf4j
public class BaseCodeArea extends CodeArea
{
	/**
	 * A daemon thread, so a pending highlight task never keeps the JVM from exiting.
	 */
	private final ThreadFactory threadFactory = (runnable) -> {
		final Thread thread = new Thread(runnable);
		thread.setDaemon(true);
		return thread;
	};
	/**
	 * A single thread, so highlighting runs off the FX thread, one task at a time.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor(threadFactory);
	// Subscription for the first highlighting
	private Subscription highlightSubscription = null;
	// Subscription for highlighting while editing
	private Subscription periodicHighlightSubscription = null;
	// Delay after the last change before highlighting
	private static final Duration HIGHLIGHT_DELAY = Duration.ofMillis(500);

	public BaseCodeArea(final String text) {
		this(text, false);
	}

	public BaseCodeArea(final String text, final boolean editable) {

		super("");
		// A null text is treated as empty. The text is trimmed when inserted.
		final String textCopy = (text == null ? "" : text);

		// Create line number factory
		this.setParagraphGraphicFactory(LineNumberFactory.get(this));

		// Set editable
		this.setEditable(editable);

		// Subscribing before the text is inserted makes that insertion the change that triggers
		// the first highlight.
		boolean stylable = this.isStylable(textCopy);
		this.setWrapText(stylable);

		// Get the first highlight for stylable text
		if (stylable) {

			// Subscribe to highlighting
			this.highlightSubscription = this.startHighlighting(Duration.ofMillis(1), true);

		}

		// Set text last to re-run styling if necessary
		// Must replace text to highlight and create line numbers
		this.replaceText(0, 0, textCopy.trim());

		if (editable) {

			// If editable, do real-time syntax highlighting
			if (stylable) {

				// The 500 ms subscription does not unsubscribe anything when it applies, so it
				// keeps highlighting edits for the life of the area.
				this.periodicHighlightSubscription = startHighlighting(HIGHLIGHT_DELAY, false);

			}

			// Set editing context menu
			this.setContextMenu(new EditMenu());

		} else {

			// Set read-only context menu
			this.setContextMenu(new ReadOnlyMenu());

		}

		// Reset undo history
		this.getUndoManager().forgetHistory();
		// The initial text cannot be undone, and the area starts at its marked position.
		this.getUndoManager().mark();

	}

	private boolean isStylable(final String text) {

		// getBytes uses the platform charset, so multibyte characters count more than once.
		final int totalBytes = text.getBytes().length;

		// Text over 100K is only highlighted if it has enough lines, otherwise UI becomes unresponsive
		if (totalBytes > 100_000) {

			final int lines = 10_000;
			// Integer division gives one required line per 10,000 bytes. For example, 250,000
			// bytes must reach 25 lines, and 105,000 bytes must reach 10.
			final int totalLines = (totalBytes / lines);
			boolean stylable = TextUtils.countLines(text, totalLines) >= totalLines;

			if (!stylable) {

				log.warn("Detected long single-line message, not styling or wrapping for UI performance reasons");

			}

			return stylable;

		}

		return true;

	}

	@Override
	public void replaceText(final String text) {

		// Newlines are normalised on both sides, so texts that differ only in line endings do not
		// replace the content.
		final String currentContent = TextUtils.replaceNewlines(this.textProperty().getValue(), AppLogger.NEWLINE);
		final String newText = TextUtils.replaceNewlines(text, AppLogger.NEWLINE);

		if (!currentContent.equals(newText)) {

			final boolean stylable = this.isStylable(newText);
			this.setWrapText(stylable);

			// Only read-only areas get a fresh one-shot highlight here. Editable areas rely on the
			// periodic subscription.
			if (!this.isEditable() && stylable) {

				if (this.highlightSubscription != null) {
					this.highlightSubscription.unsubscribe();
				}
				// Subscribe to highlighting
				this.highlightSubscription = this.startHighlighting(Duration.ofMillis(1), true);

			}

			super.replaceText(newText);

		}

	}

	/**
	 * Waits until changes have paused for the given duration, then computes on the executor.
	 * awaitLatest drops a result once a newer change arrives. Null and failed results are dropped,
	 * and failures are logged.
	 */
	private Subscription startHighlighting(final Duration duration, final boolean unsubscribePrevious) {
		return multiPlainChanges()
				.successionEnds(duration)
				.retainLatestUntilLater(executor)
				.supplyTask(this::createHighlightTask)
				.awaitLatest(multiPlainChanges())
				.filterMap(t -> {
					if (t.isSuccess() && t.get() != null) {
						return Optional.of(t.get());
					} else if (t.isFailure()) {
						log.error("Error computing highlighting", t.getFailure());
					}
					return Optional.empty();
				})
				.subscribe(s -> applyHighlighting(s, unsubscribePrevious));

	}

	private Task<StyleSpans<Collection<String>>> createHighlightTask() {

		// The text is captured before the task runs, so the background computation works on a
		// snapshot.
		String text = this.getText();
		Task<StyleSpans<Collection<String>>> task = new Task<StyleSpans<Collection<String>>>() {
			@Override
			protected StyleSpans<Collection<String>> call() throws Exception {
				return computeHighlighting(text);
			}
		};
		executor.execute(task);
		return task;

	}

	/**
	 * With unsubscribePrevious set, the first applied result ends the one-shot subscription, so
	 * later edits do not trigger it again.
	 */
	private void applyHighlighting(final StyleSpans<Collection<String>> stylespans, final boolean unsubscribePrevious) {

		// Clean up previous highlight subscription
		if (unsubscribePrevious && this.highlightSubscription != null) {

			this.highlightSubscription.unsubscribe();

		}

		if (stylespans != null) {

			this.setStyleSpans(0, stylespans);

		}

	}

	@Override
	public void dispose() {

		super.dispose();
		if (this.highlightSubscription != null) {

			this.highlightSubscription.unsubscribe();

		}
		if (this.periodicHighlightSubscription != null) {

			this.periodicHighlightSubscription.unsubscribe();

		}

		// shutdown lets a running task finish but accepts no new ones. Highlighting stops after
		// dispose.
		this.executor.shutdown();
	}

	/**
	 * Subclasses override this. Returning null means no styles are applied.
	 */
	protected StyleSpans<Collection<String>> computeHighlighting(final String text) {

		// Default behavior is to not do any highlighting
		return null;

	}

}
