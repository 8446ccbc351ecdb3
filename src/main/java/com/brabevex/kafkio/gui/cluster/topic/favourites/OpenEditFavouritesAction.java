/*
 * A menu command that opens the topic favourites editor. On execute it has the view factory create
 * an EditTopicFavouritesView with the app context and cluster context as arguments, sets the
 * command's owner as the dialog owner, and hands the view to the stage manager to show.
 */
package com.brabevex.kafkio.gui.cluster.topic.favourites;

import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.topic.TopicsListView;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import app.command.MenuCommand;

import lombok.extern.slf4j.Slf4j;

@Slf4j public class OpenEditFavouritesAction extends MenuCommand<OpenEditFavouritesAction> {

    private final AppContext window;
    private final ClusterContext clusterContext;

    public OpenEditFavouritesAction(TopicsListView owner,
                                    AppContext window,
                                    ClusterContext clusterContext) {
        super(owner);
        this.window = window;
        this.clusterContext = clusterContext;
    }

    @Override
    public void execute() {
        EditTopicFavouritesView editFavouritesView = this.window.getViewFactory().create(EditTopicFavouritesView.class,
                                                                         this.window,
                                                                         clusterContext)
                                                             .owner(getOwner());
        // The stage manager reads the view's title, modality and owner when it shows the view.
        this.window.getStageManager().show(editFavouritesView);
    }
}
