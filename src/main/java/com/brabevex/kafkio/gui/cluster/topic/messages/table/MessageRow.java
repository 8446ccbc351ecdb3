/*
 * Wraps one RecordEntry as a table row and orders rows by the entry's long sort key. It implements
 * raw Comparable, so compareTo casts its argument and throws ClassCastException for anything that
 * is not a MessageRow.
 */
package com.brabevex.kafkio.gui.cluster.topic.messages.table;

import com.brabevex.kafkio.logic.kafka.pt.model.RecordEntry;

import lombok.Getter;

@Getter
public final class MessageRow implements Comparable {

	private final RecordEntry message;


	public MessageRow(RecordEntry message) {
		this.message = message;
	}

	@Override
	public final int compareTo(Object o) {
		MessageRow other = (MessageRow)o;
		return Long.compare(this.message.getSortKey(), other.getMessage().getSortKey());
	}
}
