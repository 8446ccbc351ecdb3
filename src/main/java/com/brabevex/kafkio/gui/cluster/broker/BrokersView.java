/*
 * Builds the brokers screen of a cluster: a row of summary cards, a brokers table, and a lower tab
 * pane with overview, log-dir and settings tabs for the selected broker. Every widget reads from
 * one BrokerViewModel created in initialize, which holds the broker list, the selected broker and
 * the detail data. Choosing a table row calls select on the view model, and the lower tabs and
 * their toolbar stay disabled until a broker is selected. The lower pane sits in a SplitPane and
 * can be undocked and redocked through its toolbar. Data is loaded once at the end of initialize
 * and again whenever refreshData runs.
 */
package com.brabevex.kafkio.gui.cluster.broker;

import atlantafx.base.controls.Card;

import com.airhacks.afterburner.views.ViewLoader;
import com.brabevex.common.javafx.gui.controls.dock.DockLocation;
import com.brabevex.common.javafx.gui.controls.dock.DockToolbar;
import com.brabevex.common.javafx.gui.controls.helpers.CopyHelper;
import com.brabevex.common.javafx.gui.controls.helpers.CardHelper;
import com.brabevex.common.javafx.gui.controls.table.OverlayTableView;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppIcons;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.ClusterSectionLabel;
import com.brabevex.kafkio.gui.cluster.broker.table.BrokersTable;
import com.brabevex.kafkio.gui.cluster.broker.tabs.logdirs.LogDirsTable;
import com.brabevex.kafkio.gui.cluster.broker.tabs.overview.BrokerOverviewTabView;
import com.brabevex.kafkio.gui.cluster.broker.tabs.settings.table.BrokerSettingsTableView;
import com.brabevex.kafkio.gui.util.ClusterAwareDockToolbar;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ct.broker.BrokerAndCluster;
import app.buildinfo.BuildInfo;

import jakarta.inject.Inject;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.StringBinding;
import javafx.beans.binding.StringExpression;
import javafx.beans.property.BooleanProperty;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import lombok.Getter;

public class BrokersView extends BorderPane {

    @FXML
    private Button refreshButton;
    @FXML
    private GridPane gridPane;
    // summary cards
    @FXML
    private Card brokerCountCard;
    @FXML
    private Card controllerCard;
    @FXML
    private Card versionCard;
    @FXML
    private Card partitionsCard;
    @FXML
    private Card urpCard;
    @FXML
    private Card inSyncReplicasCard;
    @FXML
    private Card outOfSyncReplicasCard;
    @FXML
    private Card controllerTypeCard;
    @FXML
    private VBox topVbox;
    @FXML
    private TabPane brokersLowerTabPane;
    @FXML
    private BorderPane logDirsViewBorderPane;
    @FXML
    private Tab settingsViewTab;
    @FXML
    private BorderPane overviewViewBorderPane;
    @FXML
    private Label paneSubTitle;

    @Inject
    private AppContext appContext;

    @Inject
    private BuildInfo buildInfo;

    /**
     * Created in initialize rather than injected, because it needs both the cluster context and
     * the injected AppContext; a Lombok getter exposes it.
     */
    @Getter
    private BrokerViewModel viewModel;

    private final ClusterContext clusterContext;

    @FXML
    private AnchorPane lowerTabAnchorPane;

    @FXML
    private SplitPane splitPane;

    @FXML
    private ClusterSectionLabel paneTitle;

    /**
     * initialize reads clusterContext to build the view model, so the field must be assigned
     * before the view is loaded.
     */
    public BrokersView(ClusterContext clusterContext) {
        this.clusterContext = clusterContext;
        ViewLoader.view(this).root(this).load();
    }

    @FXML
    private void initialize() {
        // The view model must exist first, because every later step binds to it or reads from it.
        this.viewModel = new BrokerViewModel(clusterContext, appContext);
        bindSubtitle();
        // While no broker is selected the lower tabs are disabled, so no details are shown for an
        // empty selection.
        brokersLowerTabPane.disableProperty().bind(viewModel.getSelectedBroker().presentBinding().not());
        bindSummaryCards();

        final BrokersTable brokersTable = createBrokersTable();

        topVbox.getChildren().add(new OverlayTableView(brokersTable, "Brokers"));

        // The overview tab is handed the view model's selected-broker observable together with the
        // cluster context.
        BrokerOverviewTabView brokerOverviewTabView = appContext.getViewFactory()
                .createView(BrokerOverviewTabView.class, clusterContext, viewModel.getSelectedBroker());
        overviewViewBorderPane.setCenter(brokerOverviewTabView);

        logDirsViewBorderPane.setCenter(new OverlayTableView(new LogDirsTable(appContext.getAppSettings().getTableSettings(), viewModel.getLogDirs()), "Log Dirs"));

        // Editing a setting goes back through the view model, with this view passed along with the
        // edited entry.
        BrokerSettingsTableView brokerSettingsTableView = new BrokerSettingsTableView(appContext, viewModel.getConfigEntries(),
                (brokerSetting) -> viewModel.editSettings(this, brokerSetting));

        settingsViewTab.setContent(brokerSettingsTableView);
        DockToolbar bottomToolbar = createToolbar();
        // The toolbar mirrors the tab pane, so it is enabled exactly when a broker is selected.
        bottomToolbar.setToolbarEnabledProperty(brokersLowerTabPane.disabledProperty().not());
        lowerTabAnchorPane.getChildren().add(bottomToolbar);
        // Runs only after every binding is in place, so the first loaded data reaches all widgets.
        refreshData();

        this.paneTitle.setDuplication(clusterContext, this.getClass());
    }


    /**
     * The title is "Brokers" followed by the live subtitle, e.g. "Brokers  —  3" while broker 3 is
     * selected and plain "Brokers" otherwise. Undocking removes the lower pane from the SplitPane
     * and returns it to the toolbar. Redocking adds it back and requests 0.8 for the first
     * divider, leaving the upper part about four fifths of the height.
     */
    private DockToolbar createToolbar() {
        final StringExpression dockToolbarTitle = Bindings.concat("Brokers", this.paneSubTitle.textProperty());
        final DockToolbar dockToolbar = new ClusterAwareDockToolbar(this.clusterContext, this.appContext.getDockManager(), DockLocation.BOTTOM, dockToolbarTitle);
        dockToolbar.setUndockAction(() -> {
            splitPane.getItems().remove(lowerTabAnchorPane);
            return lowerTabAnchorPane;
        });

        dockToolbar.setRedockAction(() -> {
            splitPane.setDividerPosition(0, 0.8);
            splitPane.getItems().add(lowerTabAnchorPane);
        });
        return dockToolbar;
    }


    @FXML
    private void refreshData() {
        viewModel.refreshStats(this);
        viewModel.showDetails(this);
    }

    private BrokersTable createBrokersTable() {
        final BrokersTable brokersTable = new BrokersTable(viewModel.getBrokers(), appContext, AppIcons.tableSettings());
        VBox.setVgrow(brokersTable, Priority.ALWAYS);

        brokersTable.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        // A null selection, as when rows are cleared or replaced, is ignored. The view model
        // therefore keeps the last selected broker, and the lower tabs stay enabled.
        brokersTable.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, brokerAndCluster) -> {
            if (brokerAndCluster != null) {
                viewModel.select(brokerAndCluster);
            }
        });
        return brokersTable;
    }

    /**
     * The subtitle is recomputed whenever the selected broker changes: broker 3 gives "  —  3" and
     * no selection gives an empty string. Its copy tooltip, labelled broker ID, is tied to the
     * view model's isValid check.
     */
    private void bindSubtitle() {
        final StringBinding subtitleBinding = Bindings.createStringBinding(() -> {
            if (viewModel.getSelectedBroker().getCurrent().isPresent()) {
                return "  —  " + viewModel.getSelectedBroker().getCurrent().get().getBroker().getId();
            }
            return "";
        }, viewModel.getSelectedBroker());

        this.paneSubTitle.textProperty().bind(subtitleBinding);
        CopyHelper.installCopyTooltip(this.paneSubTitle, Localizer.translate("broker ID"), viewModel::isValid);
    }

    /**
     * Fills the eight summary cards, giving each a title, the title-4 style and a bound value. The
     * three replica-related cards also get an explanatory text whose display follows the general
     * show-info setting.
     */
    private void bindSummaryCards() {
        final BooleanProperty showInfoProperty = appContext.getAppSettings().getGeneral().showInfoProperty();

        CardHelper.leftmostCard(brokerCountCard, "Brokers", "title-4", viewModel.getBrokerCountProperty().asString());
        CardHelper.plainCard(controllerCard, "Active Controller", "title-4", viewModel.getControllerIdProperty().asString());
        CardHelper.rightmostCard(versionCard, "Version", "title-4", viewModel.getRack());
        CardHelper.leftmostCard(partitionsCard, "Online", "title-4", viewModel.getSubtitle());
        CardHelper.leftmostCardWithInfo(urpCard, "URP", "Under-Replicated Partitions (URPs) are partitions where the number of in-sync replicas (ISRs) are less than the configured replication factor for that partition.", showInfoProperty, "title-4", viewModel.getLogCountProperty().asString());
        CardHelper.leftmostCardWithInfo(inSyncReplicasCard, "In-sync Replicas", "In-Sync Replicas (ISRs) refer to the set of replicas that are fully caught up with the leader replica for a given partition.", showInfoProperty, "title-4", viewModel.getTitle());
        CardHelper.leftmostCardWithInfo(outOfSyncReplicasCard, "Out-of-sync", "Out-of-Sync Replicas (OSRs) are replicas that have fallen behind the leader and are not fully caught up with the latest data.", showInfoProperty, "title-4", viewModel.getLeaderCountProperty().asString());
        CardHelper.rightmostCard(controllerTypeCard, "Controller Type", "title-4", viewModel.getRoleProperty());
    }

}
