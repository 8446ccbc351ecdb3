/*
 * Sets the favourite flag of the selected topic to the constructor's inverted value. Enablement is
 * bound, at construction, to the favourite property of the topic selected then. Both construction
 * and execute look the property up again through favouriteProperty, which throws
 * IllegalStateException when no topic is selected.
 */
package com.brabevex.kafkio.gui.cluster.topic.actions;

import app.command.MenuCommand;

import com.brabevex.common.javafx.gui.DialogService;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.topic.TopicListTable;
import com.brabevex.kafkio.logic.kafka.pt.model.DumpSettings;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import java.util.Optional;

import javafx.beans.property.BooleanProperty;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ToggleFavouriteAction extends MenuCommand<ToggleFavouriteAction> {

    private final TopicListTable table;
    private final AppContext guiContext;
    private final DialogService dialogService;

    // value the favourite flag is set to; the action is only enabled while the flag differs
    private final boolean inverted;

    private final ClusterContext clusterContext;

    public ToggleFavouriteAction(TopicListTable topicListTable, AppContext guiContext, ClusterContext clusterContext, boolean inverted) {
        super(topicListTable);

        this.table = topicListTable;
        this.guiContext = guiContext;
        this.clusterContext = clusterContext;
        this.dialogService = guiContext.dialogService();

        this.inverted = inverted;

        var favouriteProperty = favouriteProperty(guiContext, clusterContext);
        // For example, with inverted true the command is enabled while the topic is not a
        // favourite, and execute sets the flag to true. With inverted false it is enabled while
        // the topic is a favourite, and execute clears the flag.
        if (inverted) {
            executable.bind(favouriteProperty.not());
        } else {
            executable.bind(favouriteProperty);
        }
    }

    private static BooleanProperty favouriteProperty(AppContext guiContext, ClusterContext clusterContext) {
        Optional<DumpSettings> selectedTopic = guiContext.topicService()
                .selectedTopicState(clusterContext)
                .getSelected();

        if (selectedTopic.isPresent()) {
            String topicName = selectedTopic.get().getName();
            // The property is obtained from the cluster's favourite service by topic name, with
            // false passed as the second argument.
            return clusterContext.getTopicFavouriteService().getFavouriteProperty(topicName, false);
        } else {
            throw new IllegalStateException("Favourite state or topic not set for cluster: " + clusterContext.getIdName());
        }
    }

    @Override
    public void execute() {
        // The lookup is repeated here, so it acts on the topic selected at execution time.
        favouriteProperty(guiContext, clusterContext).set(inverted);
    }

}
