/*
 * A query result row that renders itself as text and can be ordered against others.
 */
package com.brabevex.kafkio.gui.cluster.ksqldb.tabs.ksqleditor;

public interface KsqlRecord<S> extends Comparable<S> {
    String getText();
}
