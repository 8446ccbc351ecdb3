/*
 * Converts between saved endpoint headers and the editable header rows of the UI, in both
 * directions, keeping the order and the key/value pairs.
 */
package com.brabevex.kafkio.model.cluster;

import com.brabevex.kafkio.gui.cluster.topic.produce.MessageHeaderEntry;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.SimpleStringProperty;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An additional HTTP header sent to an endpoint.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Header {
    private String key;
    private String value;

    /**
     * The editable rows of the given headers; none when the list is null.
     */
    public static List<MessageHeaderEntry> convertFromList(List<Header> headers) {
        List<MessageHeaderEntry> entries = new ArrayList<>();
        // A missing header list gives an empty row list, so the editor always gets a list.
        if (headers != null) {
            for (Header header : headers) {
                entries.add(new MessageHeaderEntry(new SimpleStringProperty(header.getKey()),
                        new SimpleStringProperty(header.getValue()), null));
            }
        }
        return entries;
    }

    /**
     * Reads the current text of each row's key and value properties; the entry list itself must
     * not be null.
     */
    public static List<Header> convertToList(List<MessageHeaderEntry> entries) {
        List<Header> headers = new ArrayList<>();
        for (MessageHeaderEntry entry : entries) {
            headers.add(new Header(entry.getKey().get(), entry.getValue().get()));
        }
        return headers;
    }
}
