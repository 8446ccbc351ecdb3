/*
 * Column state for the schema table, keyed by the SchemaColumn enum. Each constant pairs a stable
 * key with header text that is translated once, when the enum is first loaded.
 */
package com.brabevex.kafkio.gui.cluster.schemaregistry.table;

import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.common.ColumnState;
import com.brabevex.kafkio.gui.common.DisplayNamed;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class SchemaColumnType extends ColumnState<SchemaColumnType.SchemaColumn> {

    public SchemaColumnType(SchemaColumn schemaColumn) {
        super(schemaColumn);
    }

    public enum SchemaColumn implements DisplayNamed {
        SUBJECT("subject", Localizer.translate("Subject")),
        SCHEMA_ID("schema_id", Localizer.translate("Schema ID")),
        TYPE("type", Localizer.translate("Type")),
        /**
         * The version column's header reads "Latest Version".
         */
        VERSION("version", Localizer.translate("Latest Version")),
        COMPATIBILITY("compatibility", Localizer.translate("Compatibility")),
        REFRESH("refresh", Localizer.translate("Refresh"));
        private final String name;
        private final String displayName;

        /**
         * Uses the key itself as the display text.
         */
        private SchemaColumn(String name) {
            this.name = name;
            this.displayName = name;
        }

        private SchemaColumn(String name, String displayName) {
            this.name = name;
            this.displayName = displayName;
        }

        public final String getName() {
            return this.name;
        }

        @Override
        public final String getDisplayName() {
            return this.displayName;
        }

        /**
         * Looks up a constant by its key, not its display text, and the match is case-sensitive.
         * For example, "schema_id" gives SCHEMA_ID, while "Schema ID", an unknown key or null
         * throws IllegalArgumentException.
         */
        public static SchemaColumn fromString(String colName) {
            SchemaColumn[] columns;
            int count = (columns = values()).length;

            for(int i = 0; i < count; ++i) {
                SchemaColumn column;
                if ((column = columns[i]).getName().equals(colName)) {
                    return column;
                }
            }

            throw new IllegalArgumentException(colName);
        }
    }
}
