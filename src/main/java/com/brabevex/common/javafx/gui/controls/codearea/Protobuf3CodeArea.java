/*
 * Code area that highlights Protobuf 3 text; BaseCodeArea calls computeHighlighting off the FX
 * thread and applies its spans from index 0.
 */
package com.brabevex.common.javafx.gui.controls.codearea;

import ct.highlight.SyntaxHighlighters;

import java.util.Collection;

import org.fxmisc.richtext.model.StyleSpans;

public class Protobuf3CodeArea extends BaseCodeArea {

	/**
	 * The single-argument form is read-only. Spans come from
	 * SyntaxHighlighters.protobufHighlighter.
	 */
	public Protobuf3CodeArea(final String text) {
		super(text);
	}

	public Protobuf3CodeArea(final String text, final boolean editable) {
		// With editable true, BaseCodeArea also re-highlights 500 ms after the last edit.
		super(text, editable);
	}

	@Override
	public StyleSpans<Collection<String>> computeHighlighting(final String text) {
		return SyntaxHighlighters.protobufHighlighter.apply(text);
	}

}
