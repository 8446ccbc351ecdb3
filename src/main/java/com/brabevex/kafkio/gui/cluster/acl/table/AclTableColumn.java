/*
 * A table column over KafkaAclDTO rows with value type T that keeps the column definition it was
 * created for.
 */
package com.brabevex.kafkio.gui.cluster.acl.table;

import com.brabevex.kafkio.logic.kafka.pt.model.KafkaAclDTO;

import javafx.scene.control.TableColumn;

/** Column of the ACL table */
public final class AclTableColumn<T> extends TableColumn<KafkaAclDTO, T>  {

	private final AclColumnDefinition definition;

	public AclTableColumn(AclColumnDefinition definition) {
		this.definition = definition;
	}

}
