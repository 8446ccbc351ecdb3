/*
 * A message-table column that keeps its column state and takes a node id from the column's name,
 * so offset becomes messagesOffsetColumn.
 */
package com.brabevex.kafkio.gui.cluster.topic.messages.table;

import javafx.scene.control.TableColumn;

public final class TopicColumn<T> extends TableColumn<MessageRow, T> {

	private final MessageColumnState columnDef;

	public TopicColumn(MessageColumnState columnDef) {
		this.columnDef = columnDef;

		String name;
		// A null or empty name leaves the id unset.
		if ((name = this.columnDef.getColumn().getName()) != null && !name.isEmpty()) {
			this.setId("messages" + Character.toUpperCase(name.charAt(0)) + name.substring(1) + "Column");
		}
	}

}
