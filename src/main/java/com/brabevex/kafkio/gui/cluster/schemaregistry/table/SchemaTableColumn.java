/*
 * Table column over schema subject rows that carries its SchemaColumnType, which is set by the
 * Lombok-generated constructor.
 */
package com.brabevex.kafkio.gui.cluster.schemaregistry.table;

import com.brabevex.kafkio.logic.kafka.pt.model.SchemaSubjectDTO;

import javafx.scene.control.TableColumn;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public final class SchemaTableColumn<T> extends TableColumn<SchemaSubjectDTO, T> {
    private final SchemaColumnType context;

}
