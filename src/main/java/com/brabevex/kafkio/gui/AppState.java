/*
 * Holds two observable values for the running application: the latest memory statistics and a list
 * of settings file paths. Other code writes them and UI bindings observe them. Both are created
 * once per instance, and the getters return the live objects themselves, so listeners attached to
 * them see every later change.
 */
package com.brabevex.kafkio.gui;

import com.brabevex.kafkio.gui.help.MemoryStatsMonitor;

import java.nio.file.Path;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * Live state of the running application.
 */
public class AppState {

    private final ObjectProperty<MemoryStatsMonitor.MemoryStats> memoryStats = new SimpleObjectProperty<>(this, "memoryStats");
    private final ObservableList<Path> entries = FXCollections.observableArrayList();

    /**
     * The latest JVM statistics sampled by the MemoryStatsMonitor.
     */
    public ObjectProperty<MemoryStatsMonitor.MemoryStats> memoryStatsProperty() {
        return memoryStats;
    }

    /**
     * The settings files in the folder the settings are kept in, as listed when the folder was
     * last switched.
     */
    public ObservableList<Path> getEntries() {
        return entries;
    }
}
