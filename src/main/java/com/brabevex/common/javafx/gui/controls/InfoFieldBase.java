/*
 * Lays out a field and an info icon side by side and owns a PopOver that shows the info content
 * when the icon is clicked. The content setters, addShowInfoBoolean and the constructor all end in
 * updateInfoIcon, which recomputes whether the icon is visible and closes an open pop-over when it
 * is not. The pop-over is built on the first primary click and reused, so later content or arrow
 * changes are pushed into it directly.
 */
package com.brabevex.common.javafx.gui.controls;

import com.brabevex.common.javafx.gui.icon.IconSet;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.WeakInvalidationListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

import org.controlsfx.control.PopOver;

/**
 * A field followed by an info icon. Clicking the icon opens a pop-over with the info content. The
 * icon is shown only while there is content and every added show-info boolean is true.
 * <p>
 * F is bounded by Control, not Node, as callers hand getField() of a raw InfoFieldBase to
 * ValidationVisualizer.initVisualization(status, Control).
 */
public abstract class InfoFieldBase<F extends Control> extends HBox
{
	/**
	 * Upper bound for the preferred width of a text label in the pop-over; longer texts wrap at
	 * it.
	 */
	private static final double POPOVER_TEXT_WIDTH = 400;

	private final F field;
	private final Label infoIcon;

	/**
	 * Null means no info: the icon stays hidden and clicks do nothing.
	 */
	private Node infoContent;
	/**
	 * Null until the first click on the icon.
	 */
	private PopOver popOver;
	/**
	 * Remembered so a pop-over created later gets the last value set.
	 */
	private PopOver.ArrowLocation arrowLocation = PopOver.ArrowLocation.LEFT_TOP;

	private final List<ObservableValue<Boolean>> showInfoBooleans = new ArrayList<>();
	// Held here so the weak listeners stay alive as long as this control does
	private final InvalidationListener showInfoListener = observable -> updateInfoIcon();


	///////
	// Constructor
	///////
	protected InfoFieldBase(final F field, final String styleClass)
	{
		this.field = field;
		if (styleClass != null)
		{
			this.getStyleClass().add(styleClass);
		}
		this.setAlignment(Pos.CENTER_LEFT);
		this.setSpacing(4);

		this.infoIcon = new Label();
		this.infoIcon.setGraphic(IconSet.INFORMATION.getGraphicNode());
		this.infoIcon.getStyleClass().add("info-icon");
		this.infoIcon.setCursor(Cursor.HAND);
		// Presses are consumed so a surrounding button or table header does not react to them
		this.infoIcon.addEventHandler(MouseEvent.MOUSE_PRESSED, MouseEvent::consume);
		this.infoIcon.addEventHandler(MouseEvent.MOUSE_RELEASED, MouseEvent::consume);
		this.infoIcon.addEventHandler(MouseEvent.MOUSE_CLICKED, event ->
		{
			if (event.getButton() == MouseButton.PRIMARY)
			{
				togglePopOver();
			}
			event.consume();
		});

		this.getChildren().addAll(field, infoIcon);
		// Runs with no content yet, so a new control starts with the icon hidden and unmanaged.
		updateInfoIcon();
	}


	///////
	// Public methods
	///////
	public F getField()
	{
		return field;
	}

	/**
	 * A null or empty text removes the info content, and with it the icon.
	 */
	public void setTextContentForInfoPopOver(final String text)
	{
		if (text == null || text.isEmpty())
		{
			setContentForInfoPopOver(null);
			return;
		}
		final Label label = new Label(text);
		label.getStyleClass().add("info-popover-text");
		label.setWrapText(true);
		// A fixed preferred width lets the wrapped label report the height it needs. Short texts
		// keep their own width (measured with the default font).
		final double textWidth = new Text(text).getLayoutBounds().getWidth() + 10;
		// For example, a text measuring 120 wide gets 130; one measuring 900 is capped at 400 and
		// wraps.
		label.setPrefWidth(Math.min(POPOVER_TEXT_WIDTH, textWidth));
		// Without this the label may be shrunk below its wrapped height and lose lines.
		label.setMinHeight(Region.USE_PREF_SIZE);
		setContentForInfoPopOver(label);
	}

	public InfoFieldBase<F> withContentForInfoPopOver(final String text)
	{
		setTextContentForInfoPopOver(text);
		return this;
	}

	public void setContentForInfoPopOver(final Node content)
	{
		this.infoContent = content;
		// An open pop-over is updated in place; null content closes it.
		if (popOver != null)
		{
			if (content == null)
			{
				popOver.hide();
			}
			else
			{
				popOver.setContentNode(wrapContent(content));
			}
		}
		updateInfoIcon();
	}

	/**
	 * The icon is shown only while all added booleans are true. Null is ignored.
	 */
	public void addShowInfoBoolean(final ObservableValue<Boolean> showInfo)
	{
		if (showInfo == null)
		{
			return;
		}
		showInfoBooleans.add(showInfo);
		// The observable holds only a weak wrapper, so a long-lived boolean does not keep this
		// control alive.
		showInfo.addListener(new WeakInvalidationListener(showInfoListener));
		updateInfoIcon();
	}

	public void setArrowLocation(final PopOver.ArrowLocation arrowLocation)
	{
		this.arrowLocation = arrowLocation;
		if (popOver != null)
		{
			popOver.setArrowLocation(arrowLocation);
		}
	}


	///////
	// Private methods
	///////
	private void updateInfoIcon()
	{
		boolean shown = infoContent != null;
		for (final ObservableValue<Boolean> showInfo : showInfoBooleans)
		{
			// A null value counts as false. Reading every value here also revalidates lazy
			// observables, so their next change fires the invalidation listener again.
			shown &= Boolean.TRUE.equals(showInfo.getValue());
		}
		infoIcon.setVisible(shown);
		// Unmanaged too, so a hidden icon takes no width and no spacing in the HBox.
		infoIcon.setManaged(shown);
		if (!shown && popOver != null)
		{
			popOver.hide();
		}
	}

	private void togglePopOver()
	{
		if (infoContent == null)
		{
			return;
		}
		if (popOver == null)
		{
			// Created with the current content and arrow location; auto-hide closes it on a click
			// elsewhere.
			popOver = new PopOver(wrapContent(infoContent));
			popOver.getStyleClass().add("info-popover");
			popOver.setDetachable(false);
			popOver.setAutoHide(true);
			popOver.setHeaderAlwaysVisible(false);
			popOver.setArrowLocation(arrowLocation);
		}
		if (popOver.isShowing())
		{
			popOver.hide();
		}
		else
		{
			popOver.show(infoIcon);
		}
	}

	private static Node wrapContent(final Node content)
	{
		final StackPane pane = new StackPane(content);
		pane.setPadding(new Insets(8));
		return pane;
	}
}
