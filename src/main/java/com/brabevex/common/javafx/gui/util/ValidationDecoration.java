/*
 * Supplies the icon node that a ControlsFX graphic decoration places on a validated control. It
 * picks the application's icon by severity and tags the node with a style class that stylesheets
 * can target.
 */
package com.brabevex.common.javafx.gui.util;

import com.brabevex.common.javafx.gui.icon.IconSet;

import javafx.scene.Node;

import org.controlsfx.validation.Severity;
import org.controlsfx.validation.decoration.GraphicValidationDecoration;

/**
 * Validation decoration showing the application's error and warning icons instead of the
 * ControlsFX images. Position and tooltip are those of GraphicValidationDecoration.
 */
public class ValidationDecoration extends GraphicValidationDecoration {

	@Override
	protected Node getGraphicBySeverity(Severity severity) {
		final Node node;
		if (severity == Severity.ERROR) {
			node = IconSet.ERROR.getGraphicNode();
			node.getStyleClass().add("validation-error-icon");
		} else if (severity == Severity.WARNING) {
			node = IconSet.WARNING.getGraphicNode();
			node.getStyleClass().add("validation-warning-icon");
		} else {
			node = IconSet.INFORMATION.getGraphicNode();
			node.getStyleClass().add("validation-info-icon");
		}
		return node;
	}
}
