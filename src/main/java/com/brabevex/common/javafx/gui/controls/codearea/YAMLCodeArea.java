/*
 * Code area that highlights YAML text; it is created read-only unless the two-argument constructor
 * is given true.
 */
package com.brabevex.common.javafx.gui.controls.codearea;

import ct.highlight.SyntaxHighlighters;

import java.util.Collection;

import org.fxmisc.richtext.model.StyleSpans;

public class YAMLCodeArea extends BaseCodeArea {

	public YAMLCodeArea(final String text) {
		// The single-argument form is read-only. Spans come from
		// SyntaxHighlighters.yamlHighlighter.
		this(text, false);
	}

	public YAMLCodeArea(final String text, final boolean editable) {
		// BaseCodeArea still skips highlighting for text over 100,000 bytes with too few line
		// breaks.
		super(text, editable);
	}

	@Override
	public StyleSpans<Collection<String>> computeHighlighting(final String text) {
		return SyntaxHighlighters.yamlHighlighter.apply(text);
	}

}
