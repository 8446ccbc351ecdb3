/*
 * Lays out a dual-list picker for CtListSelectionView: a source list with a filter box, a target
 * list, and a strip of action buttons between them. The parts sit side by side or stacked,
 * depending on the control's orientation. Each list is a ListView made here and shown through a
 * ListActionView whose skin is told to use it, so this class keeps direct handles for double-click
 * moves and for attaching transfer actions. The source view displays the filter box's filtered
 * list, while moves edit the owner's full source items. The target view is bound to the owner's
 * target items. update() clears and rebuilds the whole grid whenever headers, footers, actions or
 * orientation change.
 */
package com.brabevex.common.javafx.gui.controls;

import com.brabevex.common.javafx.gui.controls.helpers.FilterSearchFactory;
import com.brabevex.common.javafx.gui.controls.helpers.FilterSearchHbox;

import impl.org.controlsfx.skin.ListActionViewSkin;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Separator;
import javafx.scene.control.SkinBase;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.controlsfx.control.ListActionView;
import org.controlsfx.control.action.Action;
import org.controlsfx.control.action.ActionUtils;

/**
 * Skin implementation for the {@link CtListSelectionView} control.
 * This skin creates and manages two lists - a source list and a target list,
 * along with their respective {@link ListActionView} components for handling actions like
 * moving items between lists and filtering.
 *
 * @param <T> the type of items in the lists
 */

public final class CtListSelectionSkin<T> extends SkinBase<CtListSelectionView<T>> {

    /**
     * The same object as getSkinnable(), kept with its full type for the constructor and
     * listeners.
     */
    private final CtListSelectionView<T> owner;
    /**
     * Its children and its row and column constraints are all replaced on every update().
     */
    private GridPane layoutPane;
    private ListView<T> targetListView;
    private ListView<T> sourceListView;

    private ListActionView<T> sourceActionView;
    private ListActionView<T> targetActionView;
    /**
     * Built once and reused across layout rebuilds; it filters the owner's source items.
     */
    private final FilterSearchHbox<T> filterSearch;

    public CtListSelectionSkin(CtListSelectionView<T> tListSelectionView) {
        super(tListSelectionView);
        this.owner = tListSelectionView;

        // Source list setup
        sourceListView = Objects.requireNonNull(createListView(), "source list view can not be null");
        sourceListView.setId("source-list-view");
        sourceActionView = createActionView(sourceListView);
        Bindings.bindContent(sourceActionView.getActions(), owner.getSourceActions());
        // Without a filter function, items are matched by their toString text.
        filterSearch = FilterSearchFactory.createFilterSearchBox(
                tListSelectionView.getFilterPromptText(),
                tListSelectionView.getSourceItems(),
                tListSelectionView.getFilterStringFunction() != null ? tListSelectionView.getFilterStringFunction() : Object::toString);
        // The source view shows the filtered list, not the owner's source items, so filtering
        // hides items without removing them.
        Bindings.bindContentBidirectional(sourceActionView.getItems(), filterSearch.getFilteredList());

        // Target list setup
        this.targetListView = Objects.requireNonNull(createListView(), "target list view can not be null");
        targetListView.setId("target-list-view");
        targetActionView = createActionView(targetListView);
        Bindings.bindContent(targetActionView.getActions(), owner.getTargetActions());
        // The target has no filter and mirrors the owner's target items in both directions.
        Bindings.bindContentBidirectional(targetActionView.getItems(), owner.getTargetItems());

        // Bind cell factory
        sourceActionView.cellFactoryProperty().bind(tListSelectionView.cellFactoryProperty());
        targetActionView.cellFactoryProperty().bind(tListSelectionView.cellFactoryProperty());

        // Setup layout
        layoutPane = new GridPane();
        layoutPane.getStyleClass().add("grid-pane");
        getChildren().add(layoutPane);

        // Re-layout if headers or footers change
        InvalidationListener layoutListener = obs -> update();
        owner.sourceHeaderProperty().addListener(layoutListener);
        owner.sourceFooterProperty().addListener(layoutListener);
        owner.targetHeaderProperty().addListener(layoutListener);
        owner.targetFooterProperty().addListener(layoutListener);

        // Also rebuild layout if actions change (to refresh the button box)
        owner.getActions().addListener(layoutListener);

        // Initial build. It runs in the constructor, so accelerators wait for the control's scene
        // if it has none yet.
        update();

        // Add double-click handlers for list items
        sourceListView.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> {
            // Only a primary-button double click moves items; single clicks keep normal selection
            // behaviour.
            if (event.getButton() == MouseButton.PRIMARY && event.getClickCount() == 2) {
                // Move selected items from source to target
                moveSelectedItems(sourceListView, owner.getSourceItems(), targetListView.getItems());

                // Clear selection in targetListView
                targetListView.getSelectionModel().clearSelection();
            }
        });

        targetListView.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> {
            if (event.getButton() == MouseButton.PRIMARY && event.getClickCount() == 2) {
                // Move selected items from target to source
                moveSelectedItems(targetListView, targetListView.getItems(), owner.getSourceItems());

                // Clear selection in both lists
                sourceListView.getSelectionModel().clearSelection();
                targetListView.getSelectionModel().clearSelection();

            }
        });

        // Switching orientation changes the grid shape, so update() also reapplies the
        // constraints.
        owner.orientationProperty().addListener(obs -> update());
    }

    /**
     * In the horizontal grid the columns are source, buttons and target, and the rows are header,
     * filter box, lists and footer.
     */
    private void applyHorizontalConstraints() {
        layoutPane.getColumnConstraints().clear();
        layoutPane.getRowConstraints().clear();

        ColumnConstraints sourceColumn = new ColumnConstraints();
        sourceColumn.setFillWidth(true);
        sourceColumn.setHgrow(Priority.ALWAYS);
        sourceColumn.setMaxWidth(Double.MAX_VALUE);
        // Both list columns share the same preferred width and grow rule, so extra width is split
        // evenly between them.
        sourceColumn.setPrefWidth(200);

        ColumnConstraints actionBoxColumn = new ColumnConstraints();
        actionBoxColumn.setFillWidth(true);
        // The button column never grows and keeps the width its buttons need.
        actionBoxColumn.setHgrow(Priority.NEVER);

        ColumnConstraints targetColumn = new ColumnConstraints();
        targetColumn.setFillWidth(true);
        targetColumn.setHgrow(Priority.ALWAYS);
        targetColumn.setMaxWidth(Double.MAX_VALUE);
        targetColumn.setPrefWidth(200);

        layoutPane.getColumnConstraints().addAll(
            sourceColumn, actionBoxColumn, targetColumn
        );

        RowConstraints row0 = new RowConstraints();
        row0.setFillHeight(true);
        row0.setVgrow(Priority.NEVER);

        RowConstraints row1 = new RowConstraints();
        row0.setVgrow(Priority.NEVER);

        // Only this row grows, so extra height goes to the two lists.
        RowConstraints row2 = new RowConstraints();
        row2.setMaxHeight(Double.MAX_VALUE);
        row2.setPrefHeight(200);
        row2.setVgrow(Priority.ALWAYS);

        RowConstraints row3 = new RowConstraints();
        row3.setFillHeight(true);
        row3.setVgrow(Priority.NEVER);
        layoutPane.getRowConstraints().addAll(row0, row1, row2, row3);
    }

    /**
     * The vertical grid has one column, with rows for source header, source list, source footer,
     * buttons, target header, target list and target footer.
     */
    private void applyVerticalConstraints() {
        layoutPane.getColumnConstraints().clear();
        layoutPane.getRowConstraints().clear();

        ColumnConstraints mainColumn = new ColumnConstraints();
        mainColumn.setFillWidth(true);
        mainColumn.setHgrow(Priority.ALWAYS);
        mainColumn.setMaxWidth(Double.MAX_VALUE);
        mainColumn.setPrefWidth(200);

        layoutPane.getColumnConstraints().addAll(mainColumn);

        RowConstraints row0 = new RowConstraints();
        row0.setFillHeight(true);
        row0.setVgrow(Priority.NEVER);

        // Rows 1 and 5 hold the lists and are the only growing rows; their equal preferred heights
        // make them share extra height evenly.
        RowConstraints row1 = new RowConstraints();
        row1.setMaxHeight(Double.MAX_VALUE);
        row1.setPrefHeight(200);
        row1.setVgrow(Priority.ALWAYS);

        RowConstraints row2 = new RowConstraints();
        row2.setFillHeight(true);
        row2.setVgrow(Priority.NEVER);

        RowConstraints row3 = new RowConstraints();
        row3.setFillHeight(true);
        row3.setVgrow(Priority.NEVER);

        RowConstraints row4 = new RowConstraints();
        row4.setFillHeight(true);
        row4.setVgrow(Priority.NEVER);

        RowConstraints row5 = new RowConstraints();
        row5.setMaxHeight(Double.MAX_VALUE);
        row5.setPrefHeight(200);
        row5.setVgrow(Priority.ALWAYS);

        RowConstraints row6 = new RowConstraints();
        row6.setFillHeight(true);
        row6.setVgrow(Priority.NEVER);

        layoutPane.getRowConstraints().addAll(
            row0, row1, row2, row3, row4, row5, row6
        );
    }

    /**
     * Builds a column of buttons for the middle of the side-by-side layout; each call makes fresh
     * nodes from the current actions.
     */
    private VBox createHorizontalButtonBox() {
        VBox buttonBox = new VBox(5);
        buttonBox.setFillWidth(true);
        buttonBox.getChildren().addAll(createActionNodes());
        return buttonBox;
    }

    /**
     * Builds a row of buttons placed between the stacked lists.
     */
    private HBox createVerticalButtonBox() {
        HBox buttonBox = new HBox(5);
        buttonBox.setFillHeight(true);
        buttonBox.getChildren().addAll(createActionNodes());
        return buttonBox;
    }

    private void update() {
        // Clearing first is needed because the same header, footer, filter and list nodes are
        // added again, and a parent cannot hold one node twice.
        layoutPane.getChildren().clear();

        Node sourceHeader = getSkinnable().getSourceHeader();
        Node targetHeader = getSkinnable().getTargetHeader();
        Node sourceFooter = getSkinnable().getSourceFooter();
        Node targetFooter = getSkinnable().getTargetFooter();

        // A new button box on each rebuild means prepareAction and accelerator registration run
        // again every time.
        StackPane actionBox = new StackPane();
        actionBox.setAlignment(Pos.CENTER);
        if (getSkinnable().getOrientation() == Orientation.HORIZONTAL) {
            applyHorizontalConstraints();

            if (sourceHeader != null) {
                layoutPane.add(sourceHeader, 0, 0);
            }
            if (targetHeader != null) {
                layoutPane.add(targetHeader, 2, 0);
            }

            layoutPane.add(filterSearch, 0, 1);

            if (sourceActionView != null) {
                // Side sets where each list view's own action buttons sit; in the side-by-side
                // layout the source keeps them on its outer edge.
                sourceActionView.setSide(Side.LEFT);
                layoutPane.add(sourceActionView, 0, 2);
            }
            if (targetActionView != null) {
                targetActionView.setSide(Side.RIGHT);
                layoutPane.add(targetActionView, 2, 2);
            }

            if (sourceFooter != null) {
                layoutPane.add(sourceFooter, 0, 3);
            }
            if (targetFooter != null) {
                layoutPane.add(targetFooter, 2, 3);
            }

            actionBox.getChildren().addAll(createHorizontalButtonBox());
            // Column 1, row 2 puts the buttons between the lists and level with them.
            layoutPane.add(actionBox, 1, 2);
        } else {
            applyVerticalConstraints();
            if (sourceHeader != null) {
                layoutPane.add(sourceHeader, 0, 0);
            }
            if (targetHeader != null) {
                layoutPane.add(targetHeader, 0, 4);
            }

            if (sourceActionView != null) {
                sourceActionView.setSide(Side.RIGHT);
                layoutPane.add(sourceActionView, 0, 1);
            }
            if (targetActionView != null) {
                // Both stacked lists keep their own actions on the right.
                targetActionView.setSide(Side.RIGHT);
                layoutPane.add(targetActionView, 0, 5);
            }

            if (sourceFooter != null) {
                layoutPane.add(sourceFooter, 0, 2);
            }
            if (targetFooter != null) {
                layoutPane.add(targetFooter, 0, 6);
            }

            actionBox.getChildren().add(createVerticalButtonBox());
            // Row 3 sits between the source footer and the target header.
            layoutPane.add(actionBox, 0, 3);
        }
    }

    /**
     * Helper method that moves selected items from sourceListView.
     * Removes them from sourceItems and adds them to targetItems,
     * then clears the selection on sourceListView.
     */
    private static <T> void moveSelectedItems(ListView<T> sourceListView, List<T> sourceItems, List<T> targetItems) {
        // Copied because removing items changes the selection model's live selected list while
        // the loop uses it.
        List<T> selectedItems = new ArrayList<>(sourceListView.getSelectionModel().getSelectedItems());
        // remove drops one equal element per selected item, so each removed item reaches the target.
        for (T item : selectedItems) {
            // For example, with source [a, b, a] and the first a and the b selected, the source
            // becomes [a] and the target gains a and b.
            sourceItems.remove(item);
        }
        // Moved items go to the end of the target, in the order of the selection list.
        targetItems.addAll(selectedItems);
        sourceListView.getSelectionModel().clearSelection();
    }

    private ObservableList<Node> createActionNodes() {
        // peek attaches each transfer action before its button is made, following the owner's
        // action order.
        return getSkinnable().getActions().stream()
                .peek(this::prepareAction)
                .map(this::createActionNode)
                .collect(Collectors.toCollection(FXCollections::observableArrayList));
    }

    private void prepareAction(Action action) {
        if (action instanceof CtListSelectionView.ListTransferAction) {
            var currentAction = (CtListSelectionView.ListTransferAction<T>) action;
            // The action gets the unfiltered source items, so its moves act on the full list, as
            // the double-click handlers do.
            currentAction.attach(sourceListView, this.owner.getSourceItems(), targetListView);
        }

    }

    private Node createActionNode(Action action) {
        // Separator and span are matched by identity against the ActionUtils marker actions.
        if (action == ActionUtils.ACTION_SEPARATOR) {
            return new Separator();
        } else if (action == ActionUtils.ACTION_SPAN) {
            final Pane span = new Pane();
            // Growing in both directions lets one span push buttons apart in either the column box
            // or the row box.
            HBox.setHgrow(span, Priority.ALWAYS);
            VBox.setVgrow(span, Priority.ALWAYS);
            return span;
        } else {
            var button = ActionUtils.createButton(action);
            // An unbounded max width lets every button stretch to the width of the column box.
            button.setMaxWidth(Double.MAX_VALUE);

            // Register the action's accelerator on the control's scene so
            // that the shortcut fires the button.
            if (action.getAccelerator() != null) {
                Runnable fire = new Runnable() {
                    @Override
                    public void run() {
                        button.fire();
                    }
                };
                Scene scene = getSkinnable().getScene();
                if (scene != null) {
                    // The map is keyed by key combination, so a later action with the same
                    // accelerator replaces the earlier one.
                    scene.getAccelerators().put(action.getAccelerator(), fire);
                } else {
                    // Without a scene yet, a one-off listener waits for the first non-null scene,
                    // registers the accelerator, and then removes itself so later scene changes
                    // add nothing.
                    getSkinnable().sceneProperty().addListener(new ChangeListener<Scene>() {
                        @Override
                        public void changed(ObservableValue<? extends Scene> obs, Scene oldScene, Scene newScene) {
                            if (newScene != null) {
                                newScene.getAccelerators().put(action.getAccelerator(), fire);
                                obs.removeListener(this);
                            }
                        }
                    });
                }
            }
            return button;
        }

    }

    private static ListView createListView() {
        ListView listView = new ListView();
        // Multiple selection lets a double click or a transfer action move several items at once.
        listView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        return listView;
    }

    /**
     * Returns the internal target list view.
     */
    public final ListView<T> getTargetListView() {
        return targetListView;
    }

    private ListActionView<T> createActionView(ListView<T> originList) {
        ListActionView<T> actionView = new ListActionView<>();
        // Overriding createListView makes the action view display the list made here instead of
        // its own, so the handlers and transfer actions above work on the visible list.
        actionView.setSkin(new ListActionViewSkin<>(actionView) {
            @Override
            public ListView<T> createListView() {
                return originList;
            }
        });
        return actionView;
    }
}
