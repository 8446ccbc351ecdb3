/*
 * Builds the action toolbar for the consumer list: a reset-offsets button and a delete button with
 * a vertical divider between them, each created through SummaryHelper from its MenuAction entry.
 */
package com.brabevex.kafkio.gui.cluster.consumer;

import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.AppIcons;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ct.menu.MenuAction;
import ct.menu.SummaryHelper;
import ct.commands.DeleteConsumerCommand;
import ct.actions.ResetConsumerOffsetsAction;

import javafx.geometry.Orientation;
import javafx.scene.control.Separator;
import javafx.scene.control.ToolBar;

public class ConsumersToolBar extends ToolBar {

    private final AppContext appContext;
    private final ClusterContext clusterContext;

    public ConsumersToolBar(AppContext appContext,
                            ClusterContext clusterContext) {
        setId("consumersToolBar");
        this.appContext = appContext;
        this.clusterContext = clusterContext;
        // Items are built only after both context fields are set, because the actions created
        // there receive them.
        buildItems();
    }

    private void buildItems() {
        SummaryHelper summaryHelper = new SummaryHelper(AppIcons.getInstance());
        // Both actions receive this toolbar together with the app and cluster contexts; the menu
        // actions supply the buttons' ids and labels.
        getItems().addAll(
                // Manage offset button
                summaryHelper.createButton("consumerTweakOffsetBtn", MenuAction.CONSUMER_OFFSET_RESET,
                        new ResetConsumerOffsetsAction(this, appContext, this.clusterContext)
                ),
                // Separator
                new Separator(Orientation.VERTICAL),
                // Delete consumers button
                summaryHelper.createButton("consumerDeleteBtn", MenuAction.CONSUMER_DELETE,
                        new DeleteConsumerCommand(this, appContext, this.clusterContext)
                )
        );
        // Two style classes give the bar both the main toolbar styling and the tab-content toolbar
        // rules.
        getStyleClass().add("mainToolbar");
        getStyleClass().add("tab-content-toolbar");
    }

}
