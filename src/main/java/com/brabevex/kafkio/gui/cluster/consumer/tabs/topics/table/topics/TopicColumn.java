/*
 * Table column over TopicRow cells that keeps the TopicColumnKey it was built for.
 */
package com.brabevex.kafkio.gui.cluster.consumer.tabs.topics.table.topics;

import javafx.scene.control.TableColumn;

public final class TopicColumn<T> extends TableColumn<TopicRow, T> {

    private final TopicColumnKey key;

    public TopicColumn(final TopicColumnKey key) {
        this.key = key;
    }
}
