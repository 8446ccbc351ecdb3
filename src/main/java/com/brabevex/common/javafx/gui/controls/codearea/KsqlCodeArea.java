/*
 * Code area that highlights KSQL by handing the text to the shared KSQL highlighter whenever
 * BaseCodeArea schedules a highlight pass.
 */
package com.brabevex.common.javafx.gui.controls.codearea;

import ct.highlight.SyntaxHighlighters;

import java.util.Collection;

import org.fxmisc.richtext.model.StyleSpans;

public class KsqlCodeArea extends BaseCodeArea {

	public KsqlCodeArea(final String text) {
		// Read-only, because BaseCodeArea(text) passes false.
		super(text);
	}

	public KsqlCodeArea(final String text, final boolean editable) {
		super(text, editable);
	}

	@Override
	public StyleSpans<Collection<String>> computeHighlighting(final String text) {
		return SyntaxHighlighters.ksqlHighlighter.apply(text);
	}

}
