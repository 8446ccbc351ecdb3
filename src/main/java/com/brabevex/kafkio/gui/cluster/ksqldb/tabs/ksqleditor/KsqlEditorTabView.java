/*
 * Builds the KSQL editor tab: a code editor with search and example-snippet links beside a stream
 * properties panel, above a dockable results area. Loading the FXML runs initialize, which creates
 * the view model, builds the layout, then builds the toolbar and wires the code area to the view
 * model. The editor's selection and text set the view model's query text, which the toolbar's
 * execute action receives. The results view shares the selected record and entry properties and
 * drives the sounds flag. Closing the tab passes cleanup on to the results view.
 */
package com.brabevex.kafkio.gui.cluster.ksqldb.tabs.ksqleditor;

import atlantafx.base.controls.Spacer;

import com.airhacks.afterburner.views.ViewLoader;
import com.brabevex.common.javafx.gui.controls.CodeAreaSearchTextBar;
import com.brabevex.common.javafx.gui.controls.codearea.CodeAreas;
import com.brabevex.common.javafx.gui.controls.codearea.KsqlCodeArea;
import com.brabevex.common.javafx.gui.controls.dock.DockLocation;
import com.brabevex.common.javafx.gui.controls.dock.DockToolbar;
import com.brabevex.common.javafx.gui.controls.helpers.LayoutHelper;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.ksqldb.tabs.ksqleditor.streamproperties.StreamPropertiesView;
import com.brabevex.kafkio.gui.cluster.ksqldb.tabs.ksqleditor.streamproperties.StreamPropertiesViewModel;
import com.brabevex.kafkio.gui.common.Cleanable;
import com.brabevex.kafkio.gui.common.LabelAndNote;
import com.brabevex.kafkio.gui.util.ClusterAwareDockToolbar;
import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.google.common.base.Strings;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.SplitPane;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import lombok.Getter;

public class KsqlEditorTabView extends BorderPane implements Cleanable {

    private final AppContext appContext;
    private final ClusterContext clusterContext;

    /**
     * Passed through to the view model, and from there to the toolbar.
     */
    private final StringProperty searchText;

    @Getter
    private KsqlEditorViewModel viewModel;

    @FXML
    private Button viewButton;

    @FXML
    private SplitPane splitPane;

    @FXML
    private HBox toolbarHbox;

    /**
     * Assigned in buildLayout. The subscriptions in initialize read it, so buildLayout must run
     * before they are registered.
     */
    private KsqlCodeArea codeArea;

    /**
     * Assigned in buildLayout from the properties view; its text property is handed to the
     * toolbar.
     */
    private StreamPropertiesViewModel streamPropertiesModel;

    /**
     * Bound to the results view's sounds property in buildLayout and passed to the toolbar in its
     * executing position. Because it is bound, it cannot be set directly.
     */
    private final BooleanProperty soundsActive = new SimpleBooleanProperty();

    private ResultsView resultsView;

    public KsqlEditorTabView(ClusterContext clusterContext, AppContext appContext, StringProperty searchText) {
        // These are assigned before loading because initialize, the FXML callback, reads
        // clusterContext, appContext and searchText.
        this.clusterContext = clusterContext;
        this.appContext = appContext;
        this.searchText = searchText;

        ViewLoader.view(this)
                .root(this)
                .load();
    }

    @FXML
    private void initialize() {
        // Must exist before buildLayout, which passes the view model's selectedRecord and
        // selectedEntry to the results view.
        viewModel = new KsqlEditorViewModel(clusterContext, appContext, searchText);

        // Must run before the toolbar is built, since it assigns streamPropertiesModel and
        // codeArea and binds soundsActive, all of which are used below.
        buildLayout();

        // Arguments are positional. The toolbar's queryText parameter receives the search text,
        // sharedText the editor query text, statusText the stream properties text, and executing
        // the soundsActive flag. Keep this order in step with the toolbar constructor.
        toolbarHbox.getChildren().add(
                new KsqlEditorToolBar(
                        appContext,
                        clusterContext,
                        viewModel.getSearchText(),
                        viewModel.getQueryText(),
                        viewModel.getHasSelection(),
                        streamPropertiesModel.textProperty(),
                        soundsActive,
                        viewModel.getSelectedRecord(),
                        viewModel.getSelectedEntry())
        );

        // Subscribe to selected text
        codeArea.selectedTextProperty().subscribe(selectedText -> {
            // A null or empty selection falls back to the whole editor text; a non-empty one
            // becomes the query text and sets hasSelection. subscribe also runs once at once with
            // the current selection. The text subscriber registered after this one sets queryText
            // to the full text on every edit, whatever hasSelection holds.
            if (Strings.isNullOrEmpty(selectedText)) {
                viewModel.getHasSelection().set(false);
                viewModel.getQueryText().set(codeArea.getText());
            } else {
                viewModel.getHasSelection().set(true);
                viewModel.getQueryText().set(selectedText);
            }
        });

        // Subscribe to text
        codeArea.textProperty().subscribe(text -> viewModel.getQueryText().set(text));
    }

    /**
     * Order matters here. codeArea must exist before the example links and the search bar use it.
     * resultsView must exist before soundsActive is bound to it. The editor split is added to
     * splitPane before the results holder, so the editor stays the first item.
     */
    private void buildLayout() {

        // === KSQL EDITOR ===
        // Header bar
        VBox headerBox = new VBox(5);
        LabelAndNote ksqlLabel = new LabelAndNote();
        ksqlLabel.setText("KSQL");
        // Shown beside the header. It matches the selection rule in initialize: highlighted text
        // is what gets sent.
        ksqlLabel.setNote("Only one statement can be executed at a time. If multiple, highlight one to execute.");
        ksqlLabel.getStyleClass().add("section-header");

        VBox rightBox = new VBox();
        CodeAreaSearchTextBar search = new CodeAreaSearchTextBar();
        search.setPromptText("Search KSQL...");
        rightBox.getChildren().add(search);
        rightBox.setAlignment(Pos.BOTTOM_LEFT);

        HBox headerHbox = new HBox();
        headerHbox.getChildren().addAll(ksqlLabel, new Spacer(), rightBox);

        headerBox.getChildren().add(headerHbox);

        BorderPane leftPane = new BorderPane();
        // leftPane is passed in as the editor's container, together with two sample statements as
        // starting content.
        codeArea = CodeAreas.createKsqlArea(leftPane, """
                SELECT * FROM riderlocations LIMIT 1000;
                SELECT * FROM riderlocations EMIT CHANGES LIMIT 1000;""");
        leftPane.getStyleClass().add("light-border");

        // Lets the editor take all height the header and examples bar leave free.
        VBox.setVgrow(leftPane, Priority.ALWAYS);
        headerBox.getChildren().add(leftPane);
        // Insets run top, right, bottom, left: no top gap, 10 at each side, 20 below.
        headerBox.setPadding(new Insets(0.0, 10.0, 20.0, 10.0));

        // Split pane
        SplitPane editorSplitPane = new SplitPane();
        // Gives the editor column 60% of the width and the stream properties panel the other 40%.
        editorSplitPane.setDividerPositions(0.60);
        editorSplitPane.setOrientation(Orientation.HORIZONTAL);

        // Examples bar
        HBox toolbar = new HBox();
        toolbar.getChildren().add(new Label("Examples: "));
        toolbar.getStyleClass().add("text-separator-box");
        Hyperlink selectLink = new Hyperlink("Select");
        // Each example link appends to the editor instead of replacing its content. The leading
        // blank line sets the snippet apart from existing text, and nothing is run.
        selectLink.setOnAction((ActionEvent event) -> {
            codeArea.appendText("""

                    SELECT * FROM riderLocations;

                    SELECT profileId, UCASE(profileId) AS upperProfileId
                    FROM riderLocations
                    EMIT CHANGES;

                    SELECT profileId, latitude, longitude
                    FROM riderLocations
                    WHERE latitude > 40
                    EMIT CHANGES;
                    """);
        });

        Hyperlink insertLink = new Hyperlink("Insert");
        insertLink.setOnAction((ActionEvent event) -> {
            codeArea.appendText("""

                    INSERT INTO riderLocations (profileId, latitude, longitude)
                    VALUES ('user123', 40.7128, -74.0060);
                    """);
        });

        Hyperlink createLink = new Hyperlink("Create");
        createLink.setOnAction((ActionEvent event) -> {
            codeArea.appendText("""

                    CREATE STREAM riderLocations (
                        profileId VARCHAR,
                        latitude DOUBLE,
                        longitude DOUBLE
                    ) WITH (
                        kafka_topic = 'locations',
                        value_format = 'json',
                        partitions = 1
                    );

                    CREATE TABLE rideCounts AS
                    SELECT profileId, COUNT(*) AS rideCount
                    FROM riderLocations
                    GROUP BY profileId
                    EMIT CHANGES;
                    """);
        });

        Hyperlink adhocLink = new Hyperlink("Adhoc");
        adhocLink.setOnAction((ActionEvent event) -> {
            codeArea.appendText("""

                    SHOW CONNECTORS;
                    SHOW TOPICS;
                    SHOW STREAMS;
                    SHOW TABLES;
                    SHOW QUERIES;
                    SHOW FUNCTIONS;
                    SHOW PROPERTIES;

                    DESCRIBE my_stream_name;
                    DESCRIBE my_table_name;
                    DESCRIBE my_table_name EXTENDED;
                    DESCRIBE my_stream_name EXTENDED;
                    DESCRIBE STREAMS EXTENDED;
                    DESCRIBE FUNCTION function_name;
                    DESCRIBE CONNECTOR my_connector_name;

                    DROP STREAM my_stream_name;
                    DROP TABLE my_table_name;
                    DROP CONNECTOR my_connector_name;

                    PAUSE <query_id>;
                    PAUSE ALL;
                    RESUME <query_id>;
                    RESUME ALL;
                    TERMINATE <query_id>;
                    TERMINATE ALL;

                    EXPLAIN <query_id>;
                    EXPLAIN SELECT * FROM my_stream_name;

                    CREATE SINK CONNECTOR my_sink_connector WITH (
                        'connector.class' = 'io.confluent.connect.jdbc.JdbcSinkConnector',
                        'connection.url' = 'jdbc:postgresql://localhost:5432/mydb',
                        'topics' = 'my_topic'
                    );
                    """);
        });
        toolbar.getChildren().addAll(selectLink, new Separator(Orientation.VERTICAL), insertLink, new Separator(Orientation.VERTICAL), createLink, new Separator(Orientation.VERTICAL), adhocLink);
        headerBox.getChildren().add(toolbar);

        StreamPropertiesView propertiesView = new StreamPropertiesView(appContext, clusterContext);
        // Kept so that initialize can hand the properties text to the toolbar.
        this.streamPropertiesModel = propertiesView.getViewModel();

        editorSplitPane.getItems().addAll(headerBox, propertiesView);

        // Query results pane
        resultsView = new ResultsView(clusterContext, appContext, viewModel.getSelectedRecord(), viewModel.getSelectedEntry());

        // Bind to the results view's sounds property
        this.soundsActive.bind(resultsView.soundsProperty());

        // Add editor split
        splitPane.getItems().add(editorSplitPane);

        // Results holder
        AnchorPane resultsViewPane = new AnchorPane(resultsView);

        // Toolbar
        DockToolbar dockToolbar = createToolbar(resultsViewPane);
        // The toolbar is enabled only while the results view is not disabled. Since this is bound
        // through not(), it follows later changes.
        dockToolbar.setToolbarEnabledProperty(resultsView.disabledProperty().not());
        resultsViewPane.getChildren().add(dockToolbar);

        // Stretches the results view to every edge of its holder; the dock toolbar sits in the
        // same AnchorPane.
        LayoutHelper.anchorToEdges(resultsView);

        // Add results split
        splitPane.getItems().add(resultsViewPane);

        // Set search pane
        search.setCodeArea(codeArea);
    }

    private DockToolbar createToolbar(AnchorPane resultsPane) {
        // Docks at the bottom location. The undock and redock actions below move the results
        // holder out of the main split and back into it.
        DockToolbar dockToolbar = new ClusterAwareDockToolbar(clusterContext, appContext.getDockManager(), DockLocation.BOTTOM, new SimpleStringProperty("") {
        });

        dockToolbar.setUndockAction(() -> {
            // Removes the holder from the split and returns it, so the dock manager can show it
            // elsewhere.
            splitPane.getItems().remove(resultsPane);
            return resultsPane;
        });

        dockToolbar.setRedockAction(() -> {
            // Sets the first divider to 0.80, then appends the holder again as the last item,
            // after the editor split.
            splitPane.setDividerPosition(0, 0.80);
            splitPane.getItems().add(resultsPane);
        });

        return dockToolbar;
    }

    @Override
    public void cleanupToClose() {

        // Only the results view is cleaned up. It stays null if buildLayout never reached its
        // creation.
        if (resultsView != null) {
            resultsView.cleanupToClose();
        }
    }
}
