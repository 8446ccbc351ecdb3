/*
 * JavaFX tab content showing four stat cards for the selected broker. The constructor stores the
 * cluster context and broker selection, then loads the FXML view with this node as its root.
 * Loading fills the public card fields and calls initialize. initialize creates the view model
 * from the selection, shows the grid only while a broker is selected, and binds each card to a
 * model property. The selection must be stored before loading because initialize reads it.
 */
package com.brabevex.kafkio.gui.cluster.broker.tabs.overview;

import atlantafx.base.controls.Card;

import com.airhacks.afterburner.views.ViewLoader;
import com.brabevex.common.javafx.gui.controls.helpers.CardHelper;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.util.ConsumerGroupHolder;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ct.broker.BrokerDetails;
import app.buildinfo.BuildInfo;

import jakarta.inject.Inject;

import javafx.beans.property.BooleanProperty;
import javafx.fxml.FXML;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import lombok.Getter;

/**
 * This tab hosts a few cards to show a few broker stats.
 */
public class BrokerOverviewTabView extends StackPane {

  private final ClusterContext clusterContext;

  private static final int PREFERRED_WIDTH = 150;

  private final ConsumerGroupHolder<BrokerDetails> brokerSelection;

  /**
   * Filled by the FXML loader from elements with matching fx:id values, so these names must match
   * the FXML.
   */
  public AnchorPane topAnchorPane;
  public GridPane gridPane;
  public VBox topVbox;
  public Card segmentSizeCard;
  public Card segmentCountCard;
  public Card hostCard;
  public Card portCard;
  /**
   * Supplies the settings whose show-info flag controls the info hint on the segment count card.
   */
  @Inject
  private AppContext appContext;
  @Inject
  private BuildInfo buildInfo;
  @Getter
  private BrokerOverviewModel viewModel;

  public BrokerOverviewTabView(
      ClusterContext clusterContext,
      ConsumerGroupHolder<BrokerDetails> brokerSelection) {
    this.clusterContext = clusterContext;
    this.brokerSelection = brokerSelection;

    ViewLoader.view(this).root(this).load();
  }

  @FXML
  private void initialize() {
    viewModel = new BrokerOverviewModel(
        brokerSelection);

    // The grid is hidden while nothing is selected, because the model keeps its last values when
    // the selection becomes empty.
    gridPane.visibleProperty().bind(brokerSelection.presentProperty());
    bindCards();
  }

  private void bindCards() {

    final BooleanProperty enableControl = appContext.getSettings().getGeneral().showInfoProperty();

    CardHelper.leftmostCard(
        segmentSizeCard, "Segment Size", "title-4", viewModel.getSegmentSize());

    // This is the only card with an info hint, and the show-info setting switches it on and off at
    // runtime through the bound property.
    CardHelper.leftmostCardWithInfo(
        segmentCountCard, "Segment Count",
        "The segment count refers to the number of segment files storing messages for a specific topic partition on a broker."
        ,enableControl,"title-4", viewModel.getSegmentCount().asString());

    CardHelper.plainCard(
        hostCard, "Host", "title-4", viewModel.getHost());

    CardHelper.rightmostCard(
        portCard, "Port", "title-4", viewModel.getPort().asString());

  }
}
