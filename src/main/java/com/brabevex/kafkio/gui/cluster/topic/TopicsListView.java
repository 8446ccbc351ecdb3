/*
 * Shows a cluster's topics in a table that can be narrowed by a text filter and a favourites-only
 * toggle, with buttons for editing favourites and for the controller's topic dialog. The
 * controller supplies the topic list, which flows through a FilteredList into a SortedList whose
 * order follows the table's column sort. Three sources re-run updateFilter: the filter text, the
 * favouritesOnly property and the cluster's favourite set. Selecting a row writes the cluster's
 * selected topic.
 */
package com.brabevex.kafkio.gui.cluster.topic;

import com.airhacks.afterburner.injection.PresenterFactory;
import com.brabevex.common.javafx.gui.icon.IconSet;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.topic.favourites.OpenEditFavouritesAction;
import com.brabevex.kafkio.gui.cluster.topic.favourites.ToggleFavouritesAction;
import com.brabevex.kafkio.logic.kafka.pt.model.DumpSettings;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import jakarta.inject.Inject;

import java.util.Set;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.SetChangeListener;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

/**
 * The topic list of a cluster: a filter, "favourites only", the favourites editor, refresh all,
 * and the topic table. The topics are read when the list is made; the table's selection is the
 * cluster's selected topic.
 */
public class TopicsListView extends BorderPane {

    private final ClusterContext clusterContext;
    private final BooleanProperty favouritesOnly = new SimpleBooleanProperty(false);
    private final TextField filterField = new TextField();

    @Inject
    private AppContext appContext;

    private TopicsListController controller;
    private FilteredList<DumpSettings> filtered;
    /**
     * Kept in a field: the favourite set holds its listeners strongly, this view only as long as
     * it lives.
     */
    private SetChangeListener<String> favouritesListener;

    public TopicsListView(ClusterContext clusterContext) {
        this.clusterContext = clusterContext;
        // Injection must run before build(), because build reads appContext. The lambda supplies
        // no configuration values to the injector.
        PresenterFactory.discover().injectMembers(this, key -> null);
        build();
    }

    private void build() {
        controller = new TopicsListController(this, appContext, clusterContext);
        var topics = controller.getTopics();
        filtered = new FilteredList<>(topics);
        var sorted = new SortedList<>(filtered);
        var table = new TopicListTable(sorted, appContext, clusterContext);
        // Binding the comparator to the table's own makes header clicks re-sort the SortedList
        // instead of the table's item list.
        sorted.comparatorProperty().bind(table.comparatorProperty());

        filterField.setPromptText(Localizer.translate("Filter topics..."));
        HBox.setHgrow(filterField, Priority.ALWAYS);
        // Each trigger rebuilds the whole predicate from the current text, toggle and favourite
        // set. A FilteredList only re-tests its rows when the predicate is replaced or the source
        // changes, so adding a favourite alone would not refilter.
        filterField.textProperty().addListener((o, old, text) -> updateFilter());
        favouritesOnly.addListener((o, old, only) -> updateFilter());
        var favourites = clusterContext.getTopicFavouriteService().getFavouriteTopics();
        favouritesListener = change -> updateFilter();
        favourites.addListener(favouritesListener);

        ToggleButton favouritesButton = new ToggleButton(null, IconSet.STAR.getGraphicNode());
        favouritesButton.setId("topicFavouritesOnly");
        favouritesButton.setTooltip(new Tooltip(Localizer.translate("Show favourites only")));
        var toggle = new ToggleFavouritesAction(this, favouritesOnly);
        favouritesButton.setOnAction(e -> toggle.execute());
        // The button's selected state follows favouritesOnly, so a change to the property made by
        // the toggle action shows on the button.
        favouritesOnly.addListener((o, old, only) -> favouritesButton.setSelected(only));

        Button editFavourites = new Button(null, IconSet.EDIT.getGraphicNode());
        editFavourites.setId("topicEditFavourites");
        editFavourites.setTooltip(new Tooltip(Localizer.translate("Edit favourites")));
        var edit = new OpenEditFavouritesAction(this, appContext, clusterContext);
        editFavourites.setOnAction(e -> edit.execute());

        Button refresh = new Button(null, IconSet.REFRESH.getGraphicNode());
        refresh.setId("topicsRefreshAll");
        refresh.setTooltip(new Tooltip(Localizer.translate("Refresh all topics")));
        // The refresh button runs the same controller.openTopicDialog call that build schedules at
        // its end.
        refresh.setOnAction(e -> controller.openTopicDialog());

        Label count = new Label();
        count.getStyleClass().add("sub-note");
        // The binding depends on both lists, so it updates on filtering and on loading, e.g. "3 of
        // 40 topics".
        count.textProperty().bind(Bindings.createStringBinding(
                () -> Localizer.translate("%0 of %1 topics", filtered.size(), topics.size()), filtered, topics));

        var bar = new HBox(4, filterField, favouritesButton, editFavourites, refresh);
        bar.getStyleClass().add("tab-content-toolbar");
        setTop(new VBox(4, bar, count));
        setCenter(table);
        setMinWidth(220);
        setPrefWidth(340);

        var selection = appContext.getClusterState().getTopicsState(clusterContext);
        // Null is skipped, so a row disappearing from the filter keeps the cluster's selected
        // topic instead of clearing it.
        table.getSelectionModel().selectedItemProperty().addListener((o, old, topic) -> {
            if (topic != null) {
                selection.select(topic);
            }
        });

        // Deferred with runLater so it runs on the FX thread after the constructor has finished
        // building the view.
        Platform.runLater(controller::openTopicDialog);
    }

    private void updateFilter() {
        // Matching is a case-insensitive substring test. A null text counts as empty, which
        // matches every name; e.g. " Orders " becomes "orders" and matches "prod.orders.v1".
        String text = filterField.getText() == null ? "" : filterField.getText().trim().toLowerCase();
        boolean onlyFavourites = favouritesOnly.get();
        Set<String> favourites = clusterContext.getTopicFavouriteService().getFavouriteTopics();
        filtered.setPredicate(topic -> topic.getName().toLowerCase().contains(text)
                && (!onlyFavourites || favourites.contains(topic.getName())));
    }
}
