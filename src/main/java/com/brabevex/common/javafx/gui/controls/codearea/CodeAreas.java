/*
 * Factory for code areas. Each new method builds a configured area and sets its CSS id, and each
 * create method also puts the area into a BorderPane's center. Placing an area first disposes
 * whatever styled area sat in the center, then wraps the new area in a VirtualizedScrollPane
 * inside a StackPane. JSON and XML text is pretty-printed before use, and the raw text is used
 * when formatting throws.
 */
package com.brabevex.common.javafx.gui.controls.codearea;

import com.brabevex.common.util.PrettyPrinter;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;

import lombok.experimental.UtilityClass;
import lombok.extern.slf4j.Slf4j;

import org.fxmisc.flowless.VirtualizedScrollPane;
import org.fxmisc.richtext.CodeArea;
import org.fxmisc.richtext.GenericStyledArea;

/*
 * The goal of this utility class is to provide a single entry point for using code areas.
 *
 * Examples:
 *
 * 1. Use a Protobuf code area
 *
 * Protobuf3CodeArea codeArea = CodeAreas.createProtobufArea(pane, "some text");
 * <use codeArea>
 *
 */
@Slf4j
@UtilityClass
public final class CodeAreas
{
	public static JSONCodeArea createJsonArea(final BorderPane pane, final String text, final boolean editable) {

		final JSONCodeArea codeArea = newJsonCodeArea(text, editable);
		placeInPane(pane, codeArea);
		return codeArea;

	}

	/**
	 * Read-only; this factory offers no editable Protobuf area.
	 */
	public static Protobuf3CodeArea createProtobufArea(final BorderPane pane, final String text) {

		final Protobuf3CodeArea codeArea = new Protobuf3CodeArea(text, false);
		codeArea.setId("protobufCodeArea");
		placeInPane(pane, codeArea);
		return codeArea;

	}

	/**
	 * KSQL and changeable areas are created editable, so they get live re-highlighting and the
	 * editing menu from BaseCodeArea.
	 */
	public static KsqlCodeArea createKsqlArea(final BorderPane pane, final String text) {

		final KsqlCodeArea codeArea = new KsqlCodeArea(text, true);
		codeArea.setId("ksqlCodeArea");
		placeInPane(pane, codeArea);
		return codeArea;

	}

	public static ChangeableCodeArea createChangeableArea(final BorderPane pane, final String text) {

		final ChangeableCodeArea codeArea = new ChangeableCodeArea(text, true);
		codeArea.setId("changeableCodeArea");
		placeInPane(pane, codeArea);
		return codeArea;

	}

	public static XMLCodeArea createXmlArea(final BorderPane pane, final String text) {

		final XMLCodeArea codeArea = newXmlCodeArea(text);
		placeInPane(pane, codeArea);
		return codeArea;

	}

	public static BaseCodeArea createBaseArea(final BorderPane pane, final String text, final boolean editable) {

		final BaseCodeArea codeArea = newBaseCodeArea(text, editable);
		placeInPane(pane, codeArea);
		return codeArea;

	}

	public static BaseCodeArea newBaseCodeArea(final String text, final boolean editable) {

		final BaseCodeArea codeArea = new BaseCodeArea(text, editable);
		codeArea.setId("baseCodeArea");
		return codeArea;

	}

	/**
	 * A plain CodeArea with no syntax highlighting and no line numbers, and it is read-only.
	 */
	public static CodeArea createCodeArea(final BorderPane pane, final String text) {

		final CodeArea codeArea = newCodeArea(text);
		placeInPane(pane, codeArea);
		return codeArea;

	}

	public static CodeArea newCodeArea(final String text) {

		final CodeArea codeArea = new CodeArea(text);
		codeArea.setEditable(false);
		codeArea.setId("codeArea");
		return codeArea;

	}

	public static XMLCodeArea newXmlCodeArea(final String text) {

		String formattedXml = text;
		// On a parse failure only the message is logged and the unformatted text is shown, so bad
		// XML still displays.
		try {
			formattedXml = PrettyPrinter.formatXml(text);
		} catch (Exception e) {
			log.error("Could not parse XML: {}", e.getMessage());
		}

		final XMLCodeArea codeArea = new XMLCodeArea(formattedXml);
		codeArea.setId("xmlCodeArea");
		return codeArea;

	}

	/**
	 * YAML is not reformatted and is read-only.
	 */
	public static YAMLCodeArea newYamlCodeArea(final String text) {

		final YAMLCodeArea codeArea = new YAMLCodeArea(text,false);
		codeArea.setId("yamlCodeArea");
		return codeArea;

	}

	public static JSONCodeArea newJsonCodeArea(final String text, final boolean editable) {

		String formattedJson = text;
		try {
			formattedJson = PrettyPrinter.formatJson(text);
		} catch (Exception e) {
			log.error("Could not parse JSON: {}", e.getMessage());
		}

		final JSONCodeArea codeArea = new JSONCodeArea(formattedJson, editable);
		codeArea.setId("jsonCodeArea");
		return codeArea;

	}

	/**
	 * Walks down from the old center: a styled area is disposed and the walk stops there, while
	 * any other parent has its Parent children visited in turn. A null or non-Parent node does
	 * nothing.
	 */
	private void disposeNode(final Node node) {
		if (node instanceof Parent) {

			if (node != null && node instanceof GenericStyledArea<?, ?, ?>) {

				((GenericStyledArea<?, ?, ?>) node).dispose();
				return;

			} else if (node != null && node instanceof Parent) {
				for (Node child : ((Parent) node).getChildrenUnmodifiable()) {
					if (child instanceof Parent) {
						disposeNode(child);
					}
				}
			}
		}
	}

	private void placeInPane(final BorderPane pane, final CodeArea codeArea) {

		// Dispose of the old node(es) before garbage collecting
		final Node node = pane.getCenter();
		// Disposing before setCenter lets a replaced BaseCodeArea drop its highlighting
		// subscriptions and shut down its executor instead of lingering.
		disposeNode(node);

		pane.setCenter(new StackPane(
				new VirtualizedScrollPane(codeArea)
		));

	}

}
