/*
 * Holds the ordered list of columns a dump writes; null entries are dropped, so callers can pass
 * either a column or null from a condition.
 */
package com.brabevex.kafkio.gui.cluster.topic.messages.dump;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

@Getter
public final class DumpColumnSelection {

    private final List<DumpColumn> columns = new ArrayList<>();

    public final void addColumn(final com.brabevex.kafkio.gui.cluster.topic.messages.dump.DumpColumn col) {
        if (col != null)
            this.columns.add(col);
    }
}
