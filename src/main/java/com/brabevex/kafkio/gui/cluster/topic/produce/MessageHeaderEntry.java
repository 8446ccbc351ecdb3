/*
 * Holds one editable message header as a key, a value and a flag that marks the value as null;
 * Lombok generates a getter for each of the three properties.
 */
package com.brabevex.kafkio.gui.cluster.topic.produce;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.StringProperty;

import lombok.Getter;

@Getter
public class MessageHeaderEntry {

    private final StringProperty key;

    private final StringProperty value;

    private final BooleanProperty nullValue;

    public MessageHeaderEntry(final StringProperty key, final StringProperty value, final BooleanProperty nullValue) {
        this.key = key;
        this.value = value;
        this.nullValue = nullValue;
    }

}
