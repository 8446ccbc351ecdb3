/*
 * Wraps an observable list of record entries in a chain of live views: each entry is mapped to a
 * MessageRow, the rows pass through a FilteredList, and that list feeds the SortedList that
 * callers read. Both methods lock the instance, so getSorted cannot return a list while a rebuild
 * is half done.
 */
package com.brabevex.kafkio.gui.cluster.topic.messages.table;

import com.brabevex.kafkio.logic.kafka.pt.model.RecordEntry;
import com.tobiasdiez.easybind.EasyBind;
import com.tobiasdiez.easybind.EasyObservableList;

import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;

public class FilteredMessageList {
	private final ObservableList<RecordEntry> source;
	private FilteredList<MessageRow> filtered;
	private SortedList<MessageRow> sorted;
	private EasyObservableList<MessageRow> mapped;

	public FilteredMessageList(ObservableList<RecordEntry> source) {
		this.source = source;
		rebuild();
	}

	/**
	 * Replaces all three views with a fresh chain over the same source, so any predicate or
	 * comparator set on the earlier lists is not carried over.
	 */
	public final synchronized void rebuild() {
		this.mapped = EasyBind.mapBacked( this.source, entry -> new MessageRow( entry));
		this.filtered = new FilteredList<>( this.mapped);
		this.sorted = new SortedList<>( this.filtered);
	}

	public final synchronized SortedList<MessageRow> getSorted() {
		return this.sorted;
	}
}
