/*
 * Builds the visual tree for the masker pane. A centered column holds the pane's text and its
 * progress indicator, and it is stacked in one glass pane with a bottom-aligned cancel link. The
 * labels are bound to the pane's properties, so the skin always shows the pane's current text,
 * progress node and progress visibility. Clicking the link only sets the pane's cancelled property
 * to true; the pane itself decides whether that cancels its task. The visibility of the cancel row
 * follows the pane's canCancel property.
 */
package com.brabevex.common.javafx.gui.util;

import com.brabevex.common.javafx.gui.controls.helpers.ControlHelper;

import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * Custom skin implementation of the {@link CtMaskerPane}.
 */
public final class MaskerPaneSkin extends SkinBase<CtMaskerPane> {

	/**
	 * Creates a new instance.
	 * @param pane The dedicated Masker Pane.
	 */
	public MaskerPaneSkin(final CtMaskerPane pane) {
		super(pane);

		final ObservableList<Node> children = getChildren();

		//###########################################################################################
		// MASKER CENTER
		//###########################################################################################

		final Label textLabel = new Label();
		// Binding, rather than copying once, keeps the label in step with task messages that the
		// pane sets later.
		textLabel.textProperty().bind(getSkinnable().textProperty());
		textLabel.getStyleClass().add("masker-text");

		final Label progressLabel = new Label();
		// The progress node is carried as the label's graphic, and the whole label hides whenever
		// the pane's progress-visible property is false.
		progressLabel.setGraphic(getSkinnable().getProgressNode());
		progressLabel.visibleProperty().bind(getSkinnable().progressVisibleProperty());
		progressLabel.getStyleClass().add("masker-graphic");

		final VBox maskerCenter = new VBox();
		maskerCenter.setAlignment(Pos.CENTER);
		maskerCenter.setSpacing(10);
		maskerCenter.getStyleClass().add("masker-center");
		maskerCenter.getChildren().add(textLabel);
		maskerCenter.getChildren().add(progressLabel);

		//###########################################################################################
		// MASKER CANCEL
		//###########################################################################################
		final Hyperlink cancelLink = new Hyperlink("Cancel");
		cancelLink.getStyleClass().add("cancel-link");
		// Nothing here resets cancelled to false. Once it is true, a second click fires no further
		// change event.
		cancelLink.setOnAction(event -> this.getSkinnable().cancelledProperty().set(true));

		final StackPane maskerCancel = new StackPane();
		maskerCancel.setAlignment(Pos.BOTTOM_CENTER);
		maskerCancel.getStyleClass().add("masker-center-cancel");
		maskerCancel.getChildren().add(cancelLink);
		StackPane.setAlignment(cancelLink, Pos.BOTTOM_CENTER);
		StackPane.setMargin(cancelLink, new Insets(0, 0, 5, 0));

		final HBox maskerCancelRect = new HBox();
		maskerCancelRect.setAlignment(Pos.CENTER);
		maskerCancelRect.getChildren().addAll(maskerCancel);

		ControlHelper.bindVisibility(maskerCancelRect, getSkinnable().canCancelProperty());

		//###########################################################################################
		// MASKER CENTER CENTERING
		//###########################################################################################
		final HBox maskerCenterRect = new HBox();
		maskerCenterRect.setAlignment(Pos.CENTER);
		maskerCenterRect.getChildren().addAll(maskerCenter);

		final StackPane glass = new StackPane();
		glass.setAlignment(Pos.CENTER);
		glass.getStyleClass().add("masker-glass");
		// The cancel row is added second, so it is drawn above the center column in the stack.
		glass.getChildren().addAll(maskerCenterRect, maskerCancelRect);

		children.add(glass);
	}
}
