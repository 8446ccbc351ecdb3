/*
 * Defines the six columns of the ksqlDB connector table as an enum, each pairing a lowercase key
 * with a localized header. ConnectorColumnKey wraps one chosen column in a ColumnState, and the
 * column builder switches on that value.
 */
package com.brabevex.kafkio.gui.cluster.ksqldb.tabs.common.tableview;

import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.common.ColumnState;
import com.brabevex.kafkio.gui.common.DisplayNamed;

import lombok.extern.slf4j.Slf4j;

/**
 * The ConnectorColumnKey class defines a ksqlDB connector info column of the table.
 *
 */

@Slf4j
public class ConnectorColumnKey extends ColumnState<ConnectorColumnKey.ConnectorColumn> {

    public ConnectorColumnKey(ConnectorColumn value) {
        super(value);
    }

    /**
     * Declaration order is the left-to-right column order, because the table builds its columns by
     * iterating values().
     */
    public enum ConnectorColumn implements DisplayNamed {
        /**
         * Headers are translated once, when the enum class is initialized, so they do not change
         * with a later locale switch.
         */
        NAME("name", Localizer.translate("Name")),
        TYPE("type", Localizer.translate("Type")),
        CLASSNAME("classname", Localizer.translate("Classname")),
        STATE("state", Localizer.translate("State")),
        SOURCES("sources", Localizer.translate("Sources")),
        TOPICS("topics", Localizer.translate("Topics"));

        private final String name;
        private final String displayName;

        /**
         * Uses the key as the header as well; every current constant uses the two-argument form
         * instead.
         */
        ConnectorColumn(String name) {
            this.name = name;
            this.displayName = name;
        }

        ConnectorColumn(String name, String displayName) {
            this.name = name;
            this.displayName = displayName;
        }

        /**
         * Scans values() comparing keys exactly, so "state" gives STATE. An unknown or differently
         * cased key such as "State", or a null, throws IllegalArgumentException carrying that key.
         */
        public static ConnectorColumn fromString(String name) {
            for (ConnectorColumn column : ConnectorColumn.values()) {
                if (column.getName().equals(name)) {
                    return column;
                }
            }
            throw new IllegalArgumentException(name);
        }

        public final String getName() {
            return name;
        }

        @Override
        public final String getDisplayName() {
            return displayName;
        }
    }

}
