/*
 * Holds one observable list, with a Lombok getter, that starts with every SidePaneItem constant in
 * declaration order; observers of the list see any change made to it.
 */
package com.brabevex.kafkio.gui;

import com.brabevex.kafkio.gui.sidepane.SidePaneItem;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import lombok.Getter;

/**
 * State of the main window's layout: the side pane sections shown, in display order; all of them
 * at start.
 */
@Getter
public class UiState {

    private final ObservableList<SidePaneItem> visibleSidePanes = FXCollections.observableArrayList(SidePaneItem.values());
}
