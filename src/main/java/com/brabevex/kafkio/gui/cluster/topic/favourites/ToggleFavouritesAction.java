/*
 * A menu command that inverts the boolean property it was built with each time it runs, so running
 * it twice restores the first value.
 */
package com.brabevex.kafkio.gui.cluster.topic.favourites;

import com.brabevex.kafkio.gui.cluster.topic.TopicsListView;

import app.command.MenuCommand;

import javafx.beans.property.BooleanProperty;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ToggleFavouritesAction extends MenuCommand<ToggleFavouritesAction> {
    private final BooleanProperty selected;

    public ToggleFavouritesAction(TopicsListView topicsListView,
                                  BooleanProperty selected) {
        super(topicsListView);
        this.selected = selected;
    }
    @Override
    public void execute() {
        // Reads then writes the current value, so any listener on the property sees one change per
        // execute.
        selected.set(!selected.get());
    }
}
