/*
 * Table column for schema version rows that keeps the column definition it was built from.
 */
package com.brabevex.kafkio.gui.cluster.schemaregistry.tabs.allversions.table;

import com.brabevex.kafkio.logic.kafka.pt.model.SchemaSubjectDTO;

import javafx.scene.control.TableColumn;

public final class SchemaVersionColumn<T> extends TableColumn<SchemaSubjectDTO, T> {
    private final SchemaVersionColumnDef definition;

    public SchemaVersionColumn(final SchemaVersionColumnDef def) {
        this.definition = def;
    }
}
