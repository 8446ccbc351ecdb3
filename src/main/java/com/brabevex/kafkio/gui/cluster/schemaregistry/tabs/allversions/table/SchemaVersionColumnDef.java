/*
 * Wraps one schema version column type in a column state. The enum's constants, in declaration
 * order, are the columns the versions table builds, each with a lookup name and header text.
 */
package com.brabevex.kafkio.gui.cluster.schemaregistry.tabs.allversions.table;

import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.common.ColumnState;
import com.brabevex.kafkio.gui.common.DisplayNamed;

import ct.menu.MenuAction;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class SchemaVersionColumnDef extends ColumnState<SchemaVersionColumnDef.SchemaVersionColumnType> {

    public SchemaVersionColumnDef(SchemaVersionColumnType value) {
        super(value);
    }

    @Getter
    public enum SchemaVersionColumnType implements DisplayNamed {
        /**
         * Header texts are computed once, when the enum is first loaded, and stay fixed after
         * that.
         */
        VIEW("view", Localizer.translate("View")),
        SCHEMA_ID("schema_id", Localizer.translate("Schema ID")),
        TYPE("type", Localizer.translate("Type")),
        VERSION("version", Localizer.translate("Version")),
        COMPATIBILITY("compatibility", Localizer.translate("Compatibility")),
        /**
         * The delete column's header reuses the delete-version menu action's text, matching the
         * context menu entry.
         */
        DELETE("delete", MenuAction.SCHEMA_DELETE_VERSION.getText()),
        ;

        private final String displayName;
        private final String name;

        SchemaVersionColumnType(final String theName) {
            this.name = theName;
            this.displayName = theName;
        }

        SchemaVersionColumnType(final String theName,
                                final String theDisplayName) {
            this.name = theName;
            this.displayName = theDisplayName;
        }

        /**
         * Does a linear, case-sensitive match on the name, so "version" gives VERSION but
         * "Version" does not. No match, including null, throws IllegalArgumentException carrying
         * the text.
         */
        public static SchemaVersionColumnType fromString(final String theText) {
            for (final SchemaVersionColumnType colDef : SchemaVersionColumnType.values()) {
                if (colDef.getName().equals(theText)) {
                    return colDef;
                }
            }
            throw new IllegalArgumentException(theText);
        }

    }
}
