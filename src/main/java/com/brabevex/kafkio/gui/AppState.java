package com.brabevex.kafkio.gui;

import com.brabevex.kafkio.gui.help.MemoryStatsMonitor;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

/**
 * Live state of the running application.
 */
public class AppState {

    private final ObjectProperty<MemoryStatsMonitor.MemoryStats> memoryStats = new SimpleObjectProperty<>(this, "memoryStats");

    /**
     * The latest JVM statistics sampled by the MemoryStatsMonitor.
     */
    public ObjectProperty<MemoryStatsMonitor.MemoryStats> memoryStatsProperty() {
        return memoryStats;
    }
}
