/*
 * Builds an alert-style dialog: a header bar whose VBox stacks wrapped message labels, above a
 * scroll pane holding a content pane that receives text labels or a two-column grid. The alert
 * type property chooses a default translated title, the button set and one of four style classes
 * on the dialog pane. Listeners on the title, header text and button types mark values the caller
 * changed, and a suppress flag keeps the type handler's own writes from counting, so caller
 * choices survive later type changes. When the dialog pane is replaced, the listeners move to the
 * new pane.
 */
package com.brabevex.common.javafx.gui.alerts;

import com.brabevex.common.javafx.gui.icon.IconSet;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.google.common.base.Strings;

import ct.layout.GridRows;
import ct.layout.NodeStyles;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;

import lombok.Getter;

public class CtAlert extends Dialog<ButtonType> {

        /**
         * True only while the alert type handler writes its defaults, so the listeners ignore
         * those writes.
         */
        private boolean suppressUpdates = false;
        /**
         * Set once the caller edits the button list; from then on alert type changes leave the
         * buttons alone.
         */
        private boolean buttonTypesChanged = false;
        /**
         * Set once the caller sets a title; from then on alert type changes keep that title.
         */
        private boolean titleChanged = false;
        private boolean headerTextChanged = false;
        /**
         * The pane the header and button listeners are attached to, kept so rebinding can detach
         * them from it.
         */
        private WeakReference<DialogPane> dialogPaneRef;

        private final InvalidationListener headerTextListener = o -> {
                if (!suppressUpdates)
                        headerTextChanged = true;
        };

        private final InvalidationListener titleListener = o -> {
                if (!suppressUpdates)
                        titleChanged = true;
        };

        private final ListChangeListener<ButtonType> buttonTypesListener = c -> {
                if (!suppressUpdates)
                        buttonTypesChanged = true;
        };

        protected final BorderPane contentPane;
        protected final CtAlertHeaderBox headerBox;


        private final VBox messageBox;

        @Getter
        private VBox contentVbox;



        public CtAlert(Alert.AlertType alertType, String title, String message, boolean modal) {
                super();


                headerBox = new CtAlertHeaderBox();
                headerBox.getStyleClass().addAll("message-top-bar", "info-section");

                messageBox = new VBox();
                messageBox.setSpacing(10);
                headerBox.setContent(messageBox);

                contentPane = new BorderPane();

                if (modal)
                        initModality(Modality.APPLICATION_MODAL);
                else
                        initModality(Modality.NONE);

                // Fitting both ways makes the content pane fill the visible area rather than keep
                // its preferred size.
                var scrollPane = new ScrollPane();
                scrollPane.setFitToHeight(true);
                scrollPane.setFitToWidth(true);


                // Add contentpanes to scrollpane
                scrollPane.setContent(contentPane);

                // put all together
                var borderPane = new BorderPane();
                borderPane.setTop(headerBox);
                borderPane.setCenter(scrollPane);

                // The message goes to the header bar's message box, not the scrolled content area;
                // a null or empty message adds no label.
                if (!Strings.isNullOrEmpty(message))
                        addMessageText(message);

                var pane = getDialogPane();
                pane.setContent(borderPane);
                getDialogPane().getStyleClass().add("ct-alert");
                dialogPaneRef = new WeakReference<>(pane);

                // Order matters: the alert type is applied before the title listener is added, so
                // its default title is not taken as a caller change, while a non-empty title
                // passed in is set afterwards and then persists.
                setAlertType(alertType);

                dialogPaneProperty().addListener((o) -> rebindDialogPane());
                titleProperty().addListener(titleListener);
                if (!Strings.isNullOrEmpty(title))
                        setTitle(title);

                // Attaches the header text and button listeners to the current pane; the weak
                // reference already points at that pane, so the removal step has nothing to drop.
                rebindDialogPane();

                // Starts the content area with a grid whose first column takes 20 percent of the
                // width.
                var gridRows = new GridRows(addGrid(20d));
        }


    /**
     * Appends a heading label, a right-aligned link spanning both grid columns, and a further row
     * added without nodes.
     */
    private void addExamples(GridRows gridRows) {
        var title = new Label("Examples");
        gridRows.addRow(title);
        var link = new Hyperlink("Reset");
        GridPane.setHalignment(link, HPos.RIGHT);
        GridPane.setColumnSpan(link, 2);
        gridRows.addRow(link);

        gridRows.addRow();
    }

        /**
         * Each change of value runs invalidated, which reapplies title, buttons and style class
         * for the new type.
         */
        private final ObjectProperty<AlertType> alertType = new SimpleObjectProperty<AlertType>(null) {
                // The classes alert types switch between; after each type change the pane keeps
                // only the current type's class among these.
                final String[] styleClasses = new String[] { "information", "warning", "error", "confirmation" };

                @Override
                protected void invalidated() {
                        String titleText = "";
                        String styleClass = "";
                        ButtonType[] buttons = new ButtonType[] { ButtonType.OK };

                        // For example CONFIRMATION gives the translated Confirmation title,
                        // buttons OK and CANCEL and style class confirmation; NONE leaves no
                        // buttons.
                        switch (getAlertType()) {
                                case NONE -> buttons = new ButtonType[0];
                                case INFORMATION -> {
                                        titleText = Localizer.translate("Message");
                                        Localizer.translate("Message");
                                        styleClass = "information";
                                        IconSet.INFORMATION.getGraphicNode();
                                }
                                case WARNING -> {
                                        titleText = Localizer.translate("Warning");
                                        Localizer.translate("Warning");
                                        styleClass = "warning";
                                        IconSet.WARNING.getGraphicNode();
                                }
                                case ERROR -> {
                                        titleText = Localizer.translate("Error");
                                        Localizer.translate("Error");
                                        styleClass = "error";
                                        IconSet.ERROR.getGraphicNode();
                                }
                                case CONFIRMATION -> {
                                        titleText = Localizer.translate("Confirmation");
                                        Localizer.translate("Confirmation");
                                        styleClass = "confirmation";
                                        buttons = new ButtonType[] { ButtonType.OK, ButtonType.CANCEL };
                                        IconSet.INFORMATION.getGraphicNode();
                                }
                        }

                        // The writes below reach the title and button listeners, so the flag stops
                        // them being recorded as caller changes.
                        suppressUpdates = true;
                        if (!titleChanged) {
                                setTitle(titleText);
                        }
                        if (!buttonTypesChanged)
                                getButtonTypes().setAll(buttons);

                        // Switching from WARNING to ERROR copies the four classes, drops error
                        // from the copy, removes the other three from the pane and then adds error
                        // once.
                        var dialogPane = getDialogPane();
                        if (dialogPane != null) {
                                var items = new ArrayList<String>(Arrays.asList(styleClasses));
                                items.remove(styleClass);
                                dialogPane.getStyleClass().removeAll(items);
                                if (!dialogPane.getStyleClass().contains(styleClass))
                                        dialogPane.getStyleClass().add(styleClass);
                        }
                        suppressUpdates = false;
                }
        };

        public final AlertType getAlertType() {
                return alertType.get();
        }

        public final void setAlertType(AlertType value) {
                alertType.setValue(value);
        }

        public final ObjectProperty<AlertType> alertTypeProperty() {
                return alertType;
        }

        /**
         * Reads the current dialog pane's list, so edits through it reach the button listener and
         * mark the buttons as caller-chosen.
         */
        public final ObservableList<ButtonType> getButtonTypes() {
                return getDialogPane().getButtonTypes();
        }

        /**
         * Runs when the dialog pane property changes: detaches the listeners from the pane in the
         * weak reference, if still reachable, then attaches them to the current pane and remembers
         * it.
         */
        private void rebindDialogPane() {
                var dialogPane = dialogPaneRef.get();
                // Remove listeners
                if (dialogPane != null) {
                        dialogPane.headerTextProperty().removeListener(headerTextListener);
                        dialogPane.getButtonTypes().removeListener(buttonTypesListener);
                }

                // Add listeners to new dialog page
                dialogPane = getDialogPane();
                if (dialogPane != null) {
                        dialogPane.headerTextProperty().addListener(headerTextListener);
                        dialogPane.getButtonTypes().addListener(buttonTypesListener);
                }

                // Set the weak reference
                dialogPaneRef = new WeakReference<>(dialogPane);
        }

        /**
         * Adds a wrapped label, with the icon as its graphic if given, below earlier messages in
         * the header bar.
         */
        protected void addMessage(Node icon, String message) {
                var label = new Label();
                label.setText(message);
                label.setWrapText(true);
                if (icon != null)
                        label.setGraphic(icon);
                messageBox.getChildren().add(label);
        }

        protected void addMessageText(String message) {
                addMessage(null, message);
        }

        /**
         * Places a wrapped label in a new content box, which replaces whatever box the content
         * pane showed before.
         */
        protected void addContentText(String message) {
                var label = new Label();
                label.setText(message);
                label.setWrapText(true);
                initContentBox();
                contentVbox.getChildren().add(label);
        }

        /**
         * Builds a two-column grid with 10-pixel gaps and 30 pixels of right padding; a null
         * percent width leaves the first column sized by its content, and the grid becomes the
         * only node of a new content box.
         */
        protected GridPane addGrid(Double percentWidth) {
                var grid = new GridPane();
                grid.setHgap(10); // Horizontal gap in pixels
                grid.setVgap(10); // Vertical gap in pixels
                grid.setPadding(new Insets(0, 30, 0, 0)); // Padding around the whole grid

                // Set column sizes
                ColumnConstraints column1 = new ColumnConstraints();
                column1.setHgrow(Priority.SOMETIMES);
                if (percentWidth != null)
                        column1.setPercentWidth(percentWidth);

                ColumnConstraints column2 = new ColumnConstraints();
                column2.setHgrow(Priority.SOMETIMES);
                column2.setHalignment(HPos.LEFT);

                grid.getColumnConstraints().addAll(column1, column2);
                initContentBox();
                contentVbox.getChildren().add(grid);

                return grid;
        }

        /**
         * Each call creates a fresh box and sets it as the content pane's center, so earlier
         * content boxes are no longer shown and the getter returns the newest one.
         */
        private void initContentBox() {
                contentVbox = new VBox();
                contentVbox.setSpacing(10);
                contentPane.setCenter(contentVbox);
                NodeStyles.addStyleClass(contentPane, "ct-content");
        }
}
