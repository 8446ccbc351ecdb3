/*
 * Code area that highlights JSON; BaseCodeArea runs computeHighlighting on its background executor
 * with a snapshot of the text and applies the resulting spans.
 */
package com.brabevex.common.javafx.gui.controls.codearea;

import ct.highlight.SyntaxHighlighters;

import java.util.Collection;

import org.fxmisc.richtext.model.StyleSpans;

public class JSONCodeArea extends BaseCodeArea {

	/**
	 * The single-argument form is read-only. Spans come from SyntaxHighlighters.jsonHighlighter.
	 */
	public JSONCodeArea(final String text) {
		this(text, false);
	}

	public JSONCodeArea(final String text, final boolean editable) {
		// Editable areas also re-highlight after edits settle.
		super(text, editable);
	}

	@Override
	public StyleSpans<Collection<String>> computeHighlighting(final String text) {
		return SyntaxHighlighters.jsonHighlighter.apply(text);
	}

}
