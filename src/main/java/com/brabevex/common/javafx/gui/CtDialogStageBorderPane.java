/*
 * Base layout for dialog windows shown by the stage factory: a header holding a message column and
 * an always-on-top toggle, a scrolling center, and a button bar with a Close button. It implements
 * DialogStageSpec so the factory can read the content node, close button, modality, style and
 * always-on-top property from it, while subclasses add messages and a content grid and supply the
 * owner and title.
 */
package com.brabevex.common.javafx.gui;

import javafx.beans.property.BooleanProperty;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.StageStyle;

import lombok.Getter;

public abstract class CtDialogStageBorderPane
        extends BorderPane
        implements DialogStageSpec {

    /**
     * Sits inside the ScrollPane; addContentGrid replaces its center each time it is called.
     */
    protected final BorderPane contentPane;

    protected final CtDialogStageHeaderBox headerBox = new CtDialogStageHeaderBox();

    private final VBox messageBox;

    protected final Button closeButton;

    @Getter
    private VBox contentVbox;

    public CtDialogStageBorderPane() {
        super();

        headerBox.getStyleClass().addAll("message-top-bar", "info-section");

        messageBox = new VBox();
        messageBox.setSpacing(10);

        headerBox.setContent(messageBox);
        setTop(headerBox);

        contentPane = new BorderPane();

        var scrollContent = new ScrollPane();
        scrollContent.setFitToHeight(true);
        scrollContent.setFitToWidth(true);
        scrollContent.setContent(contentPane);

        setCenter(scrollContent);

        // Created before createButtonBar because the default button bar reads closeButton; an
        // override of either method runs during this constructor, before a subclass's own field
        // initializers have run.
        closeButton = createCloseButton();

        var buttonBox = createButtonBar();
        setBottom(buttonBox);

        // The factory uses these preferred sizes as the scene size when it builds the stage, so a
        // subclass changes the initial window size here.
        setPrefWidth(600);
        setPrefHeight(500);
    }

    protected Button createCloseButton() {
        return new Button("Close");
    }

    protected Node createButtonBar() {
        var buttons = new ButtonBar();
        // CANCEL_CLOSE lets the ButtonBar place the button where the platform's button order puts
        // cancel actions.
        ButtonBar.setButtonData(closeButton, ButtonBar.ButtonData.CANCEL_CLOSE);
        buttons.getButtons().addAll(closeButton);
        return buttons;
    }

    /**
     * Appends a wrapping label to the header's message column; a null graphic leaves the label
     * text-only, and messages stack with 10 px spacing in call order.
     */
    protected void addMessage(Node graphic, String message) {
        var label = new Label();
        label.setText(message);
        label.setWrapText(true);
        if (graphic != null) {
            label.setGraphic(graphic);
        }
        messageBox.getChildren().add(label);
    }

    protected void addMessage(String message) {
        addMessage(null, message);
    }

    /**
     * Builds a two-column grid inside a fresh VBox and makes that the content pane's center,
     * replacing any earlier grid. The first column's percent width is set only when non-null, e.g.
     * 30.0 gives it 30% of the grid width; null lets both columns size by Hgrow alone.
     */
    protected GridPane addContentGrid(final Double firstColPercentSize) {
        var grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(0, 30, 0, 0));
        var firstCol = new ColumnConstraints();
        firstCol.setHgrow(Priority.SOMETIMES);
        if (firstColPercentSize != null) {
            firstCol.setPercentWidth(firstColPercentSize);
        }

        var secondCol = new ColumnConstraints();
        secondCol.setHgrow(Priority.SOMETIMES);
        secondCol.setHalignment(HPos.LEFT);
        grid.getColumnConstraints().addAll(firstCol, secondCol);

        contentVbox = new VBox();
        contentVbox.setSpacing(10);
        contentVbox.getStyleClass().add("content");
        contentVbox.getChildren().add(grid);
        contentPane.setCenter(contentVbox);

        return grid;
    }

    @Override
    public ButtonBase getCloseButton() {
        return closeButton;
    }

    @Override
    public BooleanProperty getAlwaysOnTopBinding() {
        // The factory subscribes the stage's alwaysOnTop to this property, and the header toggle
        // starts selected, so the dialog opens on top.
        return headerBox.getAlwaysOnTopToggleButton().selectedProperty();
    }

    @Override
    public Modality getModality() {
        return Modality.WINDOW_MODAL;
    }

    @Override
    public StageStyle getStageStyle() {
        // EXTENDED makes the factory wrap this pane in a custom header bar instead of calling
        // initStyle.
        return StageStyle.EXTENDED;
    }

    @Override
    public Region getContentNode() {
        return this;
    }
}
