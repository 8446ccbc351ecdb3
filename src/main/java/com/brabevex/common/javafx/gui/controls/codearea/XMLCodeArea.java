/*
 * Read-only code area that highlights XML; CodeAreas.newXmlCodeArea pretty-prints the text before
 * calling this constructor.
 */
package com.brabevex.common.javafx.gui.controls.codearea;

import ct.highlight.SyntaxHighlighters;

import java.util.Collection;

import org.fxmisc.richtext.model.StyleSpans;

public class XMLCodeArea extends BaseCodeArea {

	/**
	 * Only a read-only constructor exists. Spans come from xmlHighlighter.
	 */
	public XMLCodeArea(final String text) {
		super(text);
	}

	@Override
	public StyleSpans<Collection<String>> computeHighlighting(final String text) {
		// Runs on BaseCodeArea's executor thread.
		return SyntaxHighlighters.xmlHighlighter.apply(text);
	}

}
