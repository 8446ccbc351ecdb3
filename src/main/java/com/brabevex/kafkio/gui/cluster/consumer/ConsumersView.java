/*
 * Lays out a cluster's consumers screen: a filterable, sortable table of consumer groups on top
 * and a dockable tab pane below with overview and topic tabs for the selected group. Loading the
 * FXML calls initialize, which wires everything through ConsumerViewModel. The table selection
 * writes the chosen group into the shared cluster data, and the lower tabs, the subtitle and the
 * dock toolbar all react to that selection. The consumer list is loaded at the end of initialize
 * and again on each refresh.
 */
package com.brabevex.kafkio.gui.cluster.consumer;

import atlantafx.base.controls.Spacer;

import com.airhacks.afterburner.views.ViewLoader;
import com.brabevex.common.javafx.gui.controls.dock.DockLocation;
import com.brabevex.common.javafx.gui.controls.dock.DockToolbar;
import com.brabevex.common.javafx.gui.controls.helpers.CopyHelper;
import com.brabevex.common.javafx.gui.controls.helpers.FilterSearchFactory;
import com.brabevex.common.javafx.gui.controls.helpers.FilterSearchHbox;
import com.brabevex.common.javafx.gui.controls.helpers.SceneListeners;
import com.brabevex.common.javafx.gui.controls.helpers.ToolbarButtons;
import com.brabevex.common.javafx.gui.controls.table.OverlayTableView;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.ClusterSectionLabel;
import com.brabevex.kafkio.gui.cluster.consumer.table.ConsumersTable;
import com.brabevex.kafkio.gui.cluster.consumer.tabs.overview.ConsumerOverviewTabView;
import com.brabevex.kafkio.gui.cluster.consumer.tabs.topics.ConsumerTopicsTabView;
import com.brabevex.kafkio.gui.util.ClusterAwareDockToolbar;
import com.brabevex.kafkio.logic.kafka.pt.model.ConsumerGroupInfo;
import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.tobiasdiez.easybind.EasyBind;
import com.tobiasdiez.easybind.EasyObservableList;

import ct.groups.PartitionLoader;

import jakarta.inject.Inject;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.StringBinding;
import javafx.beans.binding.StringExpression;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TabPane;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import lombok.Getter;

public class ConsumersView extends BorderPane {

    private final ClusterContext clusterContext;

    @FXML
    private ClusterSectionLabel paneTitle;
    @FXML
    private Label paneSubTitle;
    @FXML
    private BorderPane consumingTopicTabViewBorderPane;
    @FXML
    private TabPane lowerTabPane;
    @FXML
    private AnchorPane lowerTabAnchorPane;
    @FXML
    private Button refreshButton;

    @FXML
    private VBox topVbox;
    @FXML
    private HBox headerBox;
    @FXML
    private BorderPane overviewViewBorderPane;
    @FXML
    private SplitPane splitPane;

    @Getter
    private ConsumerViewModel viewModel;

    @Inject
    private AppContext appContext;

    private final StringProperty subTitle = new SimpleStringProperty("");

    /**
     * Last group id chosen while the view had a scene; selection changes made without a scene are
     * ignored, so this is what gets re-applied on reattachment.
     */
    private String selectedConsumerId;

    public ConsumersView(ClusterContext clusterContext) {
        this.clusterContext = clusterContext;
        // Loading the FXML with this as root fills the @FXML fields and runs initialize, so
        // clusterContext must already be assigned here.
        ViewLoader.view(this)
                .root(this)
                .load();
        this.setId("consumerView");
    }

    @FXML
    private void initialize() {
        viewModel = new ConsumerViewModel(clusterContext, appContext);
        viewModel.selectConsumer((String) null);
        // The lower tabs stay disabled while no consumer is selected; the dock toolbar's enabled
        // state is derived from this same flag below.
        lowerTabPane.disableProperty().bind(viewModel.selectedConsumer().presentBinding().not());
        bindSubTitle();
        // Replaces the refresh button field with a newly built button before it is placed in the
        // header.
        createRefreshButton();
        headerBox.getChildren().addAll(new Spacer(), refreshButton);
        ConsumersToolBar consumersToolBar = new ConsumersToolBar(appContext, clusterContext);

        // Live mapping: each consumer group in the shared list becomes a ConsumerGroupInfo, and
        // later changes to that list flow through to the search box and table.
        EasyObservableList<ConsumerGroupInfo> list = EasyBind.map(viewModel.getConsumers(), PartitionLoader::toInfo);

        // The search box filters the mapped list by group id and exposes the result as its
        // filtered list, which feeds the table below.
        FilterSearchHbox filterSearchHbox = FilterSearchFactory.createFilterSearchBox(
                Localizer.translate("Filter consumers..."),
                list,
                ConsumerGroupInfo::getGroupId
        );

        // Add toolbars
        filterSearchHbox.getChildren().addAll(consumersToolBar, this.refreshButton);

        topVbox.getChildren().add(filterSearchHbox);

        ConsumersTable table = createConsumersTable(filterSearchHbox.getFilteredList());

        topVbox.getChildren().add(new OverlayTableView(table, "Consumers"));

        // Pushes the remembered group id back into the shared selection when the view is attached
        // to a scene again.
        SceneListeners.onSceneAttached(this, () -> viewModel.selectConsumer(selectedConsumerId));

        // Consumer overview
        ConsumerOverviewTabView consumerOverviewTabView = this.appContext.getViewFactory()
                .create(ConsumerOverviewTabView.class, this.clusterContext, viewModel.selectedConsumer());
        overviewViewBorderPane.setCenter(consumerOverviewTabView);

        ConsumerTopicsTabView consumerTopicsView = this.appContext.getViewFactory()
                .create(ConsumerTopicsTabView.class, this.clusterContext, viewModel.selectedConsumer());
        consumingTopicTabViewBorderPane.setCenter(consumerTopicsView);

        // End consumer tabs

        DockToolbar dockToolbar = createLowerToolbar();
        // Undock and redock are possible only while a consumer is selected.
        dockToolbar.setToolbarEnabledProperty(lowerTabPane.disabledProperty().not());
        lowerTabAnchorPane.getChildren().add(dockToolbar);

        // Initial load of the consumer list; the refresh button runs the same call.
        refreshConsumers();
        // Generate pane title
        paneTitle.setDuplication(this.clusterContext, this.getClass());
    }

    private DockToolbar createLowerToolbar() {
        // Dock title is "Consumers" followed by the subtitle, e.g. "Consumers  —  orders" while
        // group orders is selected.
        StringExpression paneBinding = Bindings.concat("Consumers", this.paneSubTitle.textProperty());
        DockToolbar dockToolbar = new ClusterAwareDockToolbar(this.clusterContext, appContext.getDockManager(), DockLocation.BOTTOM, paneBinding);
        // Undocking takes the lower pane out of the split pane and returns it so the dock can show
        // it elsewhere, leaving the table alone in the split.
        dockToolbar.setUndockAction(() -> {
            splitPane.getItems().remove(lowerTabAnchorPane);
            return lowerTabAnchorPane;
        });
        dockToolbar.setRedockAction(() -> {
            // Redocking adds the pane back to the split pane and sets the first divider to 0.8.
            splitPane.setDividerPosition(0, 0.8);
            splitPane.getItems().add(lowerTabAnchorPane);
        });
        return dockToolbar;
    }

    @FXML
    private void refreshConsumers() {
        viewModel.loadConsumers(this);
    }

    // Widgets
    private void createRefreshButton() {
        refreshButton = ToolbarButtons.refreshButton(Localizer.translate("Refresh All Consumers"));
        refreshButton.setOnAction(actionEvent -> refreshConsumers());
    }

    private ConsumersTable createConsumersTable(FilteredList<ConsumerGroupInfo> filteredData) {
        ConsumersTable table = new ConsumersTable(new SortedList<>(filteredData), appContext, clusterContext);
        table.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        // Acting only while the view has a scene keeps a detached table's selection changes from
        // wiping the shared selection or the remembered id.
        table.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if (SceneListeners.hasScene(this)) {
                // A cleared selection passes null, which the view model turns into no selected
                // consumer.
                viewModel.selectConsumer(newValue == null ? null : newValue.getGroupId());
                selectedConsumerId = newValue == null ? null : newValue.getGroupId();
            }
        });
        return table;
    }

    private void bindSubTitle() {
        // Recomputed whenever the selection holder changes: a dash-separated suffix with the group
        // id, or an empty string when nothing is selected.
        StringBinding stringBinding = Bindings.createStringBinding(() -> {
            if (viewModel.selectedConsumer().get().isPresent()) {
                return "  —  " + viewModel.selectedConsumer().get().get().getGroupId();
            } else {
                return "";
            }
        }, viewModel.selectedConsumer());
        paneSubTitle.textProperty().bind(stringBinding);
        // The copy tooltip copies the selected group id through the view model.
        CopyHelper.installCopyTooltip(paneSubTitle, Localizer.translate("consumer group ID"), () -> viewModel.copySelectedGroupId());
    }
}
