/*
 * Builds an application-modal dialog that lists the selected cluster's topic favourites and lets
 * the user remove one favourite or clear them all. The public constructor stores the app context
 * and only then builds the content, because the FavouritesViewModel created there needs that
 * context. Each favourite gets a label and a remove link in a two-column grid, and removing one
 * calls the view model and deletes that grid row. The header, the clear-all link and the
 * empty-state message are bound to whether the view model's favourite set is empty, so they switch
 * as that set changes.
 */
package com.brabevex.kafkio.gui.cluster.topic.favourites;

import com.airhacks.afterburner.injection.PresenterFactory;
import com.brabevex.common.javafx.gui.controls.helpers.ControlHelper;
import com.brabevex.common.javafx.gui.controls.helpers.ToolbarButtons;
import com.brabevex.common.javafx.gui.icon.IconSet;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.util.ClusterAwareCtStageBorderPane;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ct.layout.GridRows;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableSet;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;

import lombok.Getter;

public class EditTopicFavouritesView extends ClusterAwareCtStageBorderPane {
    private AppContext window;
    @Getter
    private FavouritesViewModel viewModel;

    /**
     * Returned by owner(); stays null until owner(Node) is called, which OpenEditFavouritesAction
     * does before showing the dialog.
     */
    Node ownerNode;

    public EditTopicFavouritesView(AppContext window, ClusterContext clusterGui) {
        this(clusterGui);
        // Assigned before buildContent, because FavouritesViewModel rejects a null context and
        // reads the selected cluster from it.
        this.window = window;
        buildContent();
    }

    /**
     * Shared setup: passes the cluster to the base pane, runs afterburner member injection and
     * sets the preferred size to 750 by 650.
     */
    private EditTopicFavouritesView(ClusterContext clusterGui) {
        super(clusterGui);
        PresenterFactory.discover().injectMembers(this, type -> null);
        setPrefHeight(650.0);
        setPrefWidth(750.0);
    }

    private void buildContent() {
        // Created first because addFavouritesContent reads the favourite set from it.
        viewModel = new FavouritesViewModel(window);

        getStyleClass().add("edit-topic-favourites-view");
        addMessage(IconSet.STAR.getGraphicNode(),
                   "You can remove any or all of your topic favourites in this dialog.");

        GridRows grid = new GridRows(addContentGrid(100d));

        Label favouritesLabel = new Label("Topic favourites");
        favouritesLabel.getStyleClass().add("section-header");
        grid.addRow(favouritesLabel);
        addFavouritesContent(grid);
    }

    /**
     * Puts a header grid, the favourite list grid and an empty-state grid in one VBox. Visibility
     * bindings decide which of them show, so the box never has to be rebuilt when the set becomes
     * empty or non-empty.
     */
    private void addFavouritesContent(GridRows container) {
        VBox contentBox = new VBox();

        var favouritesGrid = new GridPane();
        ColumnConstraints column1 = new ColumnConstraints();
        column1.setHalignment(HPos.LEFT);
        // The name column takes 90% of the width, and the second column takes the rest for the
        // right-aligned remove links.
        column1.setPercentWidth(90);
        ColumnConstraints column2 = new ColumnConstraints();
        column2.setHalignment(HPos.RIGHT);
        column2.setHgrow(Priority.ALWAYS);
        favouritesGrid.getColumnConstraints().addAll(column1, column2);

        ObservableSet<String> favourites = viewModel.getFavouriteTopics();
        GridRows topicLabels = new GridRows(favouritesGrid);
        topicLabels.getGrid().setHgap(10);
        topicLabels.getGrid().setVgap(6);
        topicLabels.getGrid().setPadding(new Insets(2,8,8,5));
        // Rows are built once from the set's contents at this moment. Only the visibility bindings
        // below follow later changes to the set.
        for (String favourite : favourites) {
            addFavouriteRow(topicLabels, favourite);
        }

        Hyperlink clearAll = createClearAllLink(topicLabels);
        GridPane.setMargin(clearAll, new Insets(10, 0, 0, 0));
        GridPane.setHalignment(clearAll, HPos.RIGHT);
        // With at least one favourite, the header and clear-all link show; with none, only the
        // empty-state label does.
        ControlHelper.bindVisibility(clearAll, Bindings.isNotEmpty(favourites));
        topicLabels.addRow(new Node[]{null, clearAll});

        GridRows headerRow = createHeaderRow();
        contentBox.getChildren().addAll(headerRow.getGrid(), topicLabels.getGrid());
        ControlHelper.bindVisibility(headerRow.getGrid(), Bindings.isNotEmpty(favourites));

        GridPane emptyState = createEmptyState();
        contentBox.getChildren().addAll(emptyState);
        ControlHelper.bindVisibility(emptyState, Bindings.isEmpty(favourites));

        container.addRow(contentBox);
    }

    private Hyperlink createClearAllLink(GridRows topicLabels) {
        Hyperlink clearAll = new Hyperlink("Clear all");
        // The view model clears favourites only after the user confirms the dialog; Cancel leaves
        // both the set and the rows unchanged.
        clearAll.setOnAction(event -> {
            var confirmed = window.getDialogs().confirm(ToolbarButtons.windowOf(this), Localizer.translate("Clear All Favourites"), Localizer.translate("Are you sure you want to clear all favourites?"), Localizer.translate("Yes"),Localizer.translate("Cancel"));
            if (confirmed) {
                viewModel.clearFavourites();
                // The grid rows are cleared here by hand, because the list rows are not bound to
                // the set.
                topicLabels.clearRows();
            }
        });
        return clearAll;
    }

    private GridPane createEmptyState() {
        var emptyLabel = new Label("You currently have no topic favourites.");
        GridRows emptyRows = new GridRows(new GridPane());
        GridPane.setHalignment(emptyLabel, HPos.CENTER);
        emptyRows.addRow(emptyLabel);
        return emptyRows.getGrid();
    }

    /**
     * The header sits in its own grid above the list, with a growing last column, and holds the
     * bold "Topic name" label.
     */
    private GridRows createHeaderRow() {
        var topicRow = new GridPane();
        topicRow.setHgap(10);
        topicRow.setVgap(6);
        topicRow.setPadding(new Insets(0,5,5,0));
        ColumnConstraints headerColumn1 = new ColumnConstraints();
        headerColumn1.setHalignment(HPos.LEFT);
        ColumnConstraints headerColumn2 = new ColumnConstraints();
        headerColumn2.setHalignment(HPos.RIGHT);
        headerColumn2.setHgrow(Priority.ALWAYS);
        topicRow.getColumnConstraints().addAll(headerColumn1, headerColumn1, headerColumn1, headerColumn2);

        var topicNameLabel = new Label("Topic name");
        topicNameLabel.getStyleClass().add("bold");
        GridRows headerRow = new GridRows(topicRow);
        headerRow.addRow(topicNameLabel);
        return headerRow;
    }

    private void addFavouriteRow(GridRows topicLabels, String favourite) {
        var topicNameLabel = new Label();
        topicNameLabel.setText(favourite);
        var removeLink = new Hyperlink("remove");
        // Each link captures its own topic name, so a click removes exactly that favourite from
        // the service.
        removeLink.setOnAction(event -> {
            viewModel.removeFavourite(favourite);
            // The row index is read from the label at click time, so it reflects where the row
            // sits when it is removed.
            topicLabels.removeRow(GridPane.getRowIndex(topicNameLabel));
        });
        topicLabels.addRow(topicNameLabel, removeLink);
    }

    @Override
    public StringProperty getTitle() {
        // A new property is returned on each call, holding the fixed dialog title.
        return new SimpleStringProperty("Edit Topic Favourites");
    }
    @Override
    public Modality getModality() {
        // APPLICATION_MODAL blocks input to the application's other windows while the dialog is
        // open.
        return Modality.APPLICATION_MODAL;
    }

    @Override
    public Node owner() {
        return ownerNode;
    }

    /**
     * Fluent setter, so the owner can be set in the same expression that creates the view.
     */
    public EditTopicFavouritesView owner(Node ownerNode) {
        this.ownerNode = ownerNode;
        return this;
    }
}
