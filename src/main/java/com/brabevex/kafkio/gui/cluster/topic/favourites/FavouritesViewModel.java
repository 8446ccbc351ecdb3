/*
 * Gives the edit dialog the favourites of the cluster selected in the main view's cluster tabs. It
 * exposes that cluster's service set directly and forwards single and bulk removal to the service.
 * Because the set is the service's own live set, removals made through it are what the dialog's
 * empty-state bindings see.
 */
package com.brabevex.kafkio.gui.cluster.topic.favourites;

import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.GuiPlaceholder;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import java.util.Objects;
import java.util.Optional;

import javafx.collections.ObservableSet;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j public class FavouritesViewModel extends GuiPlaceholder {
    @Getter private final ObservableSet<String> favouriteTopics;
    private final TopicFavouritesService favouritesService;

    public FavouritesViewModel(AppContext appContext) {
        Objects.requireNonNull(appContext);
        // The cluster is read from the selected tab when the model is built, not from the
        // ClusterContext that the dialog was given.
        var clusterGui = (ClusterContext) ((Optional<?>) appContext.getMainView().getClusterTabs().getSelectedCluster()).get();
        this.favouritesService = clusterGui.getTopicFavouriteService();
        this.favouriteTopics = favouritesService.getFavouriteTopics();
    }

    public final void removeFavourite(String topicName) {
        favouritesService.removeFavourite(topicName);
    }
    public final void clearFavourites() {
        favouritesService.clearFavourites();
    }
}
