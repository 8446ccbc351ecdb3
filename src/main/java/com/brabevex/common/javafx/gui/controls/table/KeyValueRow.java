/*
 * Lombok's @Value makes it immutable, with getters, equals and hashCode.
 */
package com.brabevex.common.javafx.gui.controls.table;

import lombok.Value;

/**
 * One key/value pair, e.g. an environment variable or a system property.
 */
@Value
public class KeyValueRow {
    String key;
    String value;
}
