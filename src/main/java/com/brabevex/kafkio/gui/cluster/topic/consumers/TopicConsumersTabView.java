/*
 * Shows the consumer groups of one topic in a filterable, sortable table, with lower tabs showing
 * details for the selected group. The consumers come from the view model as TopicConsumer items.
 * They are mapped to ConsumerGroupInfo, filtered on group id, sorted by the table's columns and
 * displayed. Selecting a row pushes the group id into the cluster-wide consumer selection, which
 * both lower views receive. The lower pane is disabled while nothing is selected and can be
 * undocked through a dock toolbar. The whole setup runs in initialize, and the constructor
 * triggers it by loading the FXML with this view as root.
 */
package com.brabevex.kafkio.gui.cluster.topic.consumers;

import ct.groups.PartitionLoader;
import com.airhacks.afterburner.views.ViewLoader;
import com.brabevex.common.javafx.gui.controls.dock.DockLocation;
import com.brabevex.common.javafx.gui.controls.dock.DockToolbar;
import com.brabevex.common.javafx.gui.controls.helpers.FilterSearchFactory;
import com.brabevex.common.javafx.gui.controls.helpers.FilterSearchHbox;
import com.brabevex.common.javafx.gui.controls.helpers.SceneListeners;
import com.brabevex.common.javafx.gui.controls.helpers.ToolbarButtons;
import com.brabevex.common.javafx.gui.controls.table.OverlayTableView;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.consumer.ConsumersToolBar;
import com.brabevex.kafkio.gui.cluster.consumer.tabs.overview.ConsumerOverviewTabView;
import com.brabevex.kafkio.gui.cluster.consumer.tabs.topics.ConsumerTopicsTabView;
import com.brabevex.kafkio.gui.cluster.topic.consumers.table.TopicConsumersTable;
import com.brabevex.kafkio.gui.util.ClusterAwareDockToolbar;
import com.brabevex.kafkio.logic.kafka.pt.model.ConsumerGroupInfo;
import com.brabevex.kafkio.logic.kafka.pt.model.DumpSettings;
import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.tobiasdiez.easybind.EasyBind;
import com.tobiasdiez.easybind.EasyObservableList;

import jakarta.inject.Inject;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.StringExpression;
import javafx.collections.transformation.SortedList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TabPane;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import lombok.Getter;

public class TopicConsumersTabView extends StackPane {
  private final DumpSettings topic;
  private final ClusterContext clusterContext;
  public VBox topVbox;
  public Button refreshButton;
  public BorderPane consumingTopicTabViewBorderPane;
  public BorderPane overviewViewBorderPane;
  public TabPane lowerTabPane;
  @Inject
  private AppContext appContext;
  @Getter
  private TopicConsumersViewModel viewModel;
  /**
   * Last group id selected while the view had a scene; restored into the shared selection on
   * reattach.
   */
  private String selectedTopicName;
  @FXML
  private SplitPane splitPane;
  @FXML
  private AnchorPane lowerTabAnchorPane;

  public TopicConsumersTabView(ClusterContext clusterContext, DumpSettings topic) {
    this.clusterContext = clusterContext;
    this.topic = topic;
    // Loading runs the FXML initialize hook, so appContext must already be set by the time loading
    // reaches it, since initialize uses it at once.
    final ViewLoader loader = ViewLoader.view(this).root(this);
    loader.load();
  }

  @FXML
  private void initialize() {
    viewModel = new TopicConsumersViewModel(this, clusterContext, topic, appContext);
    // Clears the cluster-wide consumer selection, because a null id matches no group.
    viewModel.selectTopic(null);

    // The detail tabs are usable only while a consumer group is selected.
    lowerTabPane.disableProperty().bind(viewModel.getTopicSelection().hasSelection().not());

    refreshButton =
        ToolbarButtons.refreshButton(Localizer.translate("Refresh All Consumers"));

    final ConsumersToolBar toolbar =
        new ConsumersToolBar(appContext, clusterContext);
    // A live mapping, so every change to the view model's consumer list shows up in the filtered
    // and sorted lists below.
    final EasyObservableList<ConsumerGroupInfo> easyList =
        EasyBind.map(viewModel.getConsumers(), PartitionLoader::toConsumerGroupInfo);

    final FilterSearchHbox filterSearchHbox =
        FilterSearchFactory.createFilterSearchBox(
            Localizer.translate( "Filter consumers..."), easyList, ConsumerGroupInfo::getGroupId);
    // The consumer toolbar and the refresh button sit to the right of the filter field in one row.
    filterSearchHbox.getChildren().addAll(toolbar, refreshButton);
    topVbox.getChildren().add(filterSearchHbox);
    refreshButton.setOnAction(actionEvent -> refreshTopicConsumers());

    SortedList<ConsumerGroupInfo> sortedItems =
        new SortedList<>(filterSearchHbox.getFilteredList());
    final TopicConsumersTable table =
        new TopicConsumersTable(sortedItems, appContext, clusterContext, topic);
    // Binding the comparator lets column-header sorting reorder only this wrapper; the view
    // model's list keeps its own order.
    sortedItems.comparatorProperty().bind(table.comparatorProperty());
    topVbox.getChildren().add(new OverlayTableView(table, "Consumers"));

    table.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
    table
        .getSelectionModel()
        .selectedItemProperty()
        .addListener(
            (observable, oldValue, newValue) -> {
              // Selection changes made while the view has no scene are ignored, so the shared
              // selection and selectedTopicName keep their last values.
              if (SceneListeners.hasScene(this)) {
                viewModel.selectTopic(newValue == null ? null : newValue.getGroupId());
                selectedTopicName = newValue == null ? null : newValue.getGroupId();
              }
            });
    // On reattach the remembered group is pushed back into the shared selection, which other views
    // may have changed meanwhile.
    SceneListeners.onSceneAttached(this, () -> viewModel.selectTopic(selectedTopicName));
    // Both lower views get the same selection holder, so they follow the table's selected row.
    final ConsumerOverviewTabView cto =
        appContext.getViewFactory().createView(ConsumerOverviewTabView.class, clusterContext, viewModel.getTopicSelection());

    overviewViewBorderPane.setCenter(cto);
    final ConsumerTopicsTabView cttv =
        appContext.getViewFactory().createView(ConsumerTopicsTabView.class, clusterContext, viewModel.getTopicSelection());
    consumingTopicTabViewBorderPane.setCenter(cttv);

    final DockToolbar dockToolbar = this.createToolbar();

    // The dock toolbar is enabled only while the lower pane is, that is, while a group is
    // selected.
    dockToolbar.setToolbarEnabledProperty(lowerTabPane.disabledProperty().not());
    lowerTabAnchorPane.getChildren().add(dockToolbar);
    // The first fetch starts only after the table and lower views are wired to the consumer list.
    refreshTopicConsumers();
  }

  /**
   * Builds the dock toolbar titled with the topic name. Undocking removes the lower pane from the
   * split pane and returns it for placement elsewhere. Redocking sets the first divider to 0.8,
   * giving the upper area about 80% of the split, and adds the pane back.
   */
  private DockToolbar createToolbar() {
    StringExpression topicName =
        Bindings.concat("Topic consumers /", topic.getTopicName());

    DockToolbar dock =
        new ClusterAwareDockToolbar(
            clusterContext,
            appContext.getDockManager(),
            DockLocation.BOTTOM,
            topicName);
    dock.setUndockAction(
        () -> {
          splitPane.getItems().remove(lowerTabAnchorPane);
          return lowerTabAnchorPane;
        });
    dock.setRedockAction(
        () -> {
          splitPane.setDividerPosition(0, 0.8);
          splitPane.getItems().add(lowerTabAnchorPane);
        });
    return dock;
  }

  @FXML
  public void refreshTopicConsumers() {
    this.viewModel.refreshConsumers(this);
  }
}
