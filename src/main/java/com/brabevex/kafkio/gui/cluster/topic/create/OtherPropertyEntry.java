package com.brabevex.kafkio.gui.cluster.topic.create;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.StringProperty;

/**
 * One further property row of the create/update dialog: the chosen key and the typed value.
 */
public record OtherPropertyEntry(ReadOnlyObjectProperty<ConfigEntry> key, StringProperty value) {
}
