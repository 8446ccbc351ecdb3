/*
 * Supplies the rows of the headers table by copying the header entries of a single message into
 * the table's list property.
 */
package com.brabevex.kafkio.gui.cluster.topic;

import com.brabevex.kafkio.logic.kafka.pt.model.TopicMessageDTO;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import javafx.beans.property.ListProperty;

final class HeadersUpdater implements Consumer<ListProperty<Map.Entry<String, String>>> {
    final TopicMessageDTO topicMessage;

    /**
     * Throws NullPointerException if table is null; only the message is kept.
     */
    HeadersUpdater(HeadersTable table, TopicMessageDTO topicMessage) {
        this.topicMessage = topicMessage;
        Objects.requireNonNull(table);
    }

    @Override
    public final void accept(ListProperty<Map.Entry<String, String>> values) {
        // Replaces every row with the message's current header entries, or clears the list when
        // there are none. getHeaders() must not return null, since isEmpty() is called on it
        // directly.
        values.setAll(!this.topicMessage.getHeaders().isEmpty() ? this.topicMessage.getHeaders().entrySet() : Collections.emptySet());
    }
}
