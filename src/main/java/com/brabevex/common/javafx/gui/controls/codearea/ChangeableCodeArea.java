package com.brabevex.common.javafx.gui.controls.codearea;

import java.util.Collection;
import java.util.function.Function;

import lombok.Setter;

import org.fxmisc.richtext.model.StyleSpans;
import org.fxmisc.richtext.model.StyleSpansBuilder;

public class ChangeableCodeArea extends BaseCodeArea {

	/**
	 * Can be replaced at any time. A null highlighter yields empty spans, so nothing is styled.
	 */
	@Setter
	private Function<String, StyleSpans<Collection<String>>> highlighter = null;

	public ChangeableCodeArea(final String text) {
		this(text,false);

	}

	public ChangeableCodeArea(final String text, final boolean editable) {
		super(text, editable);
	}

	@Override
	public StyleSpans<Collection<String>> computeHighlighting(final String text) {

		if (highlighter == null) {
			return new StyleSpansBuilder<Collection<String>>().create();
		}

		return highlighter.apply(text);

	}

	/**
	 * Hack to force the view to refresh the styling when needed
	 */
	public void refreshHighlighting() {

		// Insert and remove a character to trigger re-highlighting
		this.insertText(0, " ");
		// Two plain changes re-run any active highlight subscription with the current highlighter,
		// and the text ends up unchanged.
		this.deleteText(0, 1);

	}

}
