/*
 * Wraps a ksqlDB client Row together with its position in the result stream. compareTo orders
 * records by that position. The JSON text of the row is cached and used in equals and hashCode.
 */
package com.brabevex.kafkio.gui.cluster.ksqldb.tabs.ksqleditor;

import io.confluent.ksql.api.client.Row;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public final class RowRecord implements KsqlRecord<Object> {

    /**
     * Index used to order records.
     */
    private final int index;

    @Getter
    private final Row row;

    private String cachedText = null;

    @Override
    public final String getText() {
        if (cachedText == null) {
            // Converts the row's values to a JSON array string once, then reuses it.
            cachedText = row.values().toJsonString();
        }
        return cachedText;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof RowRecord other)) {
            return false;
        }
        // Two records holding equal rows at different positions are not equal.
        if (index != other.index) {
            return false;
        }
        if (row == null ? other.row != null : !row.equals(other.row)) {
            return false;
        }
        String text = getText();
        String otherText = other.getText();
        return text == null ? otherText == null : text.equals(otherText);
    }

    @Override
    public final int hashCode() {
        int result = 59 + index;
        result = result * 59 + (row == null ? 43 : row.hashCode());
        String text = getText();
        return result * 59 + (text == null ? 43 : text.hashCode());
    }

    @Override
    public int compareTo(Object o) {
        RowRecord other = (RowRecord) o;
        // Integer.compare avoids the overflow a subtraction could cause. For example,
        // Integer.MIN_VALUE minus 1 wraps to a positive value. A non-RowRecord argument throws
        // ClassCastException at the cast.
        return Integer.compare(index, other.index);
    }
}
