/*
 * Shows the clusters held by ClusterList as the children of a hidden root in a tree view, with a
 * row of buttons and a matching context menu that act on the selected cluster through ClusterList.
 * Any change to the cluster list rebuilds all tree items and selects again the cluster that was
 * selected. Every action except New is disabled while nothing is selected, and each menu item
 * mirrors its button's disabled state and fires it. A label over the tree shows while the cluster
 * list is empty.
 */
package com.brabevex.kafkio.gui.cluster;

import com.airhacks.afterburner.injection.Injector;
import com.brabevex.common.javafx.gui.icon.IconSet;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.util.ClusterIndicators;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import java.util.function.Consumer;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.collections.ListChangeListener;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.MouseButton;
import javafx.geometry.Insets;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.StackPane;
import javafx.stage.Window;

/**
 * The configured Kafka clusters in the side pane: New, Edit, Clone, Delete and Open act on them,
 * a double-click opens one.
 */
public class ClusterGroupTreeView extends BorderPane {

    /**
     * Obtained from the afterburner injector rather than constructed here.
     */
    private final ClusterList clusterList = Injector.instantiateModelOrService(ClusterList.class);
    /**
     * The root item carries no cluster and is hidden by setShowRoot(false); only its children
     * stand for clusters.
     */
    private final TreeView<ClusterContext> tree = new TreeView<>(new TreeItem<>());
    private final Label placeholder = new Label(Localizer.translate("No Kafka clusters configured yet."));

    public ClusterGroupTreeView(AppContext context) {
        getStyleClass().add("cluster-group-tree");
        tree.setId("clusterTree");
        tree.setShowRoot(false);
        tree.setCellFactory(view -> new ClusterCell());
        // Only a primary-button double-click counts, and it opens whatever selected() finds
        // selected at that moment.
        tree.setOnMouseClicked(event -> {
            if (event.getButton() == MouseButton.PRIMARY && event.getClickCount() == 2) {
                selected(clusterList::open);
            }
        });
        // Any kind of list change, even a single replacement, rebuilds every tree item from
        // scratch.
        clusterList.getClusters().addListener((ListChangeListener<ClusterContext>) change -> fill());
        fill();

        // Shared by the four buttons that need a selected cluster.
        BooleanBinding noSelection = Bindings.isNull(tree.getSelectionModel().selectedItemProperty());
        // New and Clone select the resulting cluster: by then ClusterList.showDialog has added it
        // to the list and the listener has rebuilt the items, so select finds its TreeItem. If
        // saving failed the cluster is not in the list and nothing gets selected.
        Button create = button("New", "newClusterButton", IconSet.CREATION, () -> clusterList.create(window()).ifPresent(this::select));
        Button edit = button("Edit", "editClusterButton", IconSet.EDIT, () -> selected(cluster -> clusterList.edit(cluster, window())));
        Button clone = button("Clone", "cloneClusterButton", IconSet.COPY, () -> selected(cluster -> clusterList.cloneCluster(cluster, window()).ifPresent(this::select)));
        Button delete = button("Delete", "deleteClusterButton", null, () -> selected(cluster -> clusterList.delete(cluster, window())));
        Button open = button("Open", "openClusterButton", null, () -> selected(clusterList::open));
        // New stays enabled at all times; the other four are disabled while no tree item is
        // selected.
        for (Button button : new Button[]{edit, clone, delete, open}) {
            button.disableProperty().bind(noSelection);
        }
        // the buttons wrap to a second row in a narrow side pane
        FlowPane buttons = new FlowPane(4, 4, create, edit, clone, delete, open);
        buttons.getStyleClass().add("cluster-buttons");
        buttons.setPadding(new Insets(4));
        setTop(buttons);

        // Each menu item fires its button, so the menu runs the same action as the button and is
        // disabled along with it.
        ContextMenu menu = new ContextMenu(
                menuItem(open), menuItem(create), menuItem(edit), menuItem(clone), menuItem(delete));
        tree.setContextMenu(menu);

        placeholder.getStyleClass().add("status-label");
        StackPane center = new StackPane(tree, placeholder);
        // The placeholder sits over the tree in the StackPane and is visible only while
        // ClusterList holds no clusters.
        placeholder.visibleProperty().bind(Bindings.isEmpty(clusterList.getClusters()));
        setCenter(center);
    }

    /**
     * New TreeItem objects replace the old ones, so the old selected item leaves the tree; the
     * selected cluster is read first and selected again by value. Example: with B selected and A
     * deleted, the items are rebuilt for the remaining clusters and B's new item is selected.
     */
    private void fill() {
        ClusterContext selected = tree.getSelectionModel().getSelectedItem() == null ? null
                : tree.getSelectionModel().getSelectedItem().getValue();
        tree.getRoot().getChildren().setAll(clusterList.getClusters().stream().map(TreeItem::new).toList());
        if (selected != null) {
            select(selected);
        }
    }

    /**
     * Matches by identity (==), not equals, so a ClusterContext that is not one of the list's own
     * objects selects nothing and leaves the selection as it was.
     */
    private void select(ClusterContext cluster) {
        tree.getRoot().getChildren().stream()
                .filter(item -> item.getValue() == cluster)
                .findFirst()
                .ifPresent(item -> tree.getSelectionModel().select(item));
    }

    /**
     * Runs the action only when a row holding a cluster is selected; with no selection the button
     * or double-click does nothing.
     */
    private void selected(Consumer<ClusterContext> action) {
        TreeItem<ClusterContext> item = tree.getSelectionModel().getSelectedItem();
        if (item != null && item.getValue() != null) {
            action.accept(item.getValue());
        }
    }

    /**
     * Null while the view is not in a scene; ClusterList.showDialog then sets no owner on its
     * dialog.
     */
    private Window window() {
        return getScene() == null ? null : getScene().getWindow();
    }

    /**
     * The text goes through the localizer; a null icon leaves the button with text only.
     */
    private static Button button(String text, String id, IconSet icon, Runnable action) {
        Button button = new Button(Localizer.translate(text));
        button.setId(id);
        if (icon != null) {
            button.setGraphic(icon.getGraphicNode());
        }
        button.setOnAction(event -> action.run());
        return button;
    }

    /**
     * The item takes the button's text, which is already translated.
     */
    private static MenuItem menuItem(Button button) {
        MenuItem item = new MenuItem(button.getText());
        item.setOnAction(event -> button.fire());
        item.disableProperty().bind(button.disableProperty());
        return item;
    }

    private static class ClusterCell extends TreeCell<ClusterContext> {
        @Override
        protected void updateItem(ClusterContext cluster, boolean empty) {
            super.updateItem(cluster, empty);
            // Cells are reused, so an empty or null row must clear the text, graphic and tooltip
            // left over from an earlier cluster.
            if (empty || cluster == null) {
                setText(null);
                setGraphic(null);
                setTooltip(null);
            } else {
                setText(cluster.getClusterProperties().getName());
                setGraphic(ClusterIndicators.createClusterTriangle(cluster));
                // The cell shows the cluster's name, and its bootstrap servers string on hover.
                setTooltip(new Tooltip(cluster.getClusterProperties().getBootstrapServers()));
            }
        }
    }
}
