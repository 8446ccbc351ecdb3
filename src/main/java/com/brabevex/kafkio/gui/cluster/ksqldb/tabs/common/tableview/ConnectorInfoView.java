/*
 * Assembles the connectors tab: a header with an explanatory note and a connect toolbar, a filter
 * box, and the connector table inside an overlay. One ConnectorListLoader owns the refreshable
 * connector list, and the filter box filters it. A SortedList over the filtered result feeds the
 * table. The toolbars, placeholder fetch button and refresh button all read or reload that same
 * list. The table's selected row feeds the per-connector toolbar.
 */
package com.brabevex.kafkio.gui.cluster.ksqldb.tabs.common.tableview;

import com.airhacks.afterburner.injection.PresenterFactory;
import com.brabevex.common.javafx.gui.controls.helpers.FilterSearchFactory;
import com.brabevex.common.javafx.gui.controls.helpers.FilterSearchHbox;
import com.brabevex.common.javafx.gui.controls.helpers.ToolbarButtons;
import com.brabevex.common.javafx.gui.controls.table.OverlayTableView;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.common.LabelAndNote;
import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.dlsc.gemsfx.Spacer;

import ct.model.ConnectorInfo;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.collections.transformation.SortedList;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Separator;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/**
 * View component that is responsible for displaying ksqlDB Connector Info.
 *
 */

public class ConnectorInfoView extends BorderPane {

    private final AppContext context;
    private final ClusterContext clusterContext;
    private final String ksqlDbName;

    public ConnectorInfoView(AppContext context,
                             ClusterContext clusterContext,
                             String ksqlDbName) {
        this.context = context;
        this.clusterContext = clusterContext;
        this.ksqlDbName = ksqlDbName;

        // Runs afterburner member injection on this view with a provider that returns null for
        // every requested type.
        PresenterFactory.discover().injectMembers(this, c -> null);

        buildLayout();
    }

    private void buildLayout() {
        // Build loader for connector info list retrieval
        ConnectorListLoader loader = new ConnectorListLoader(this, context, clusterContext, ksqlDbName);

        // Each connector is matched against one concatenated string of name, class, state, type,
        // topics and sources. A filter like "RUNNING" therefore matches on state, and a topic name
        // matches on topics; because the parts are joined with no separator, a match can also span
        // two fields.
        FilterSearchHbox searchBox = FilterSearchFactory.createFilterSearchBox(
                Localizer.translate("Filter connectors..."),
                loader.getConnectors(), info ->
                        info.getName()
                                + info.getClassName()
                                + info.getState()
                                + info.getConnectorType().getType().name()
                                + String.join("", info.getTopics())
                                + String.join("", info.getSources())
        );

        Button refreshAllButton = ToolbarButtons.refreshButton(Localizer.translate("Refresh All Connectors"));
        // Reloads the list from the server through the loader's refresher.
        refreshAllButton.setOnAction(e -> loader.refresh());

        LabelAndNote labelAndNote = new LabelAndNote();
        labelAndNote.setText("ksqlDB Connectors");
        labelAndNote.setNote("ksqlDB can run connectors in embedded or external mode (Kafka Connect).\n" +
                "For full flexibility, use the Kafka Connect module if available. \n" +
                "This tab only manages connectors through ksqlDB, which has limited ability.");
        labelAndNote.getStyleClass().add("section-header");

        HBox titleHbox = new HBox();
        titleHbox.setPadding(new Insets(0, 0, 0, 8));
        titleHbox.setAlignment(Pos.TOP_RIGHT);

        KsqlDbConnectToolBar connectToolBar = new KsqlDbConnectToolBar(context, clusterContext, loader.getConnectors(), ksqlDbName);

        titleHbox.getChildren().addAll(labelAndNote, new Spacer(), connectToolBar);

        VBox topNodes = new VBox();
        topNodes.getChildren().addAll(titleHbox, searchBox);
        setTop(topNodes);

        // Wraps the filtered list so the table can sort it without changing the filter's own
        // order.
        SortedList<ConnectorInfo> sortedConnectors = new SortedList<>(searchBox.getFilteredList());

        // The empty-table placeholder offers a fetch button that triggers the same refresh.
        Node placeholder = ToolbarButtons.fetchBox("No connectors to display...", loader::refresh);

        ConnectorInfoTable table = new ConnectorInfoTable(sortedConnectors, context, ksqlDbName, loader.getConnectors(), clusterContext, placeholder);

        // The table must exist before the selection property and the connector toolbar that
        // follow, because both read its selection model.
        setCenter(new OverlayTableView(table, "Connectors"));

        // Create selection property
        ReadOnlyObjectProperty<ConnectorInfo> selected = table
                .getSelectionModel()
                .selectedItemProperty();

        // Create connector toolbar
        KsqlDbConnectorToolBar connectorToolBar = new KsqlDbConnectorToolBar(context, clusterContext, ksqlDbName, loader.getConnectors(), selected);

        // Add connector toolbar items first followed by the Refresh button
        searchBox.getChildren().addAll(connectorToolBar, new Separator(Orientation.VERTICAL), refreshAllButton);

    }

}
