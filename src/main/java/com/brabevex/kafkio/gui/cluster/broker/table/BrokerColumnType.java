/*
 * Wraps a broker table column identifier in the shared ColumnState type. The nested enum lists
 * every column in table order, each with a stable key and a translated header name.
 */
package com.brabevex.kafkio.gui.cluster.broker.table;

import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.common.ColumnState;
import com.brabevex.kafkio.gui.common.DisplayNamed;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class BrokerColumnType extends ColumnState<BrokerColumnType.Column> {

    public BrokerColumnType(BrokerColumnType.Column value) {
        super(value);
    }

    /**
     * Display names are translated once, when the enum class initialises, so they keep the
     * language active at that moment.
     */
    public enum Column implements DisplayNamed {
        BROKER_ID("broker", Localizer.translate("Broker ID")),//0
        DISK_USAGE("disk_usage", Localizer.translate("Disk Usage")),//1
        REPLICAS_SKEW("replicas_skew", Localizer.translate("Replicas Skew")),//2
        LEADERS("leaders", Localizer.translate("Leaders")),//3
        LEADERS_SKEW("leaders_skew", Localizer.translate("Leaders Skew")),//4
        REPLICAS("replicas", Localizer.translate("Replicas")),//5
        PORT("port", Localizer.translate("Port")),//6
        HOST("host", Localizer.translate("Host"));//7

        /**
         * The key is the identifier that fromString matches; displayName is the header text.
         */
        private final String name;
        private final String displayName;

        Column(String name) {
            this.name = name;
            this.displayName = name;
        }

        Column(String name, String displayName) {
            this.name = name;
            this.displayName = displayName;
        }

        /**
         * Looks up a column by key with an exact, case-sensitive match: "leaders_skew" gives
         * LEADERS_SKEW. The display name "Leaders Skew", an unknown key or null throws
         * IllegalArgumentException carrying the given text.
         */
        public static Column fromString(String columnName) {
            Column[] columns = values();

            for (Column column : columns) {
                if (column.getName().equals(columnName)) {
                    return column;
                }
            }

            throw new IllegalArgumentException(columnName);
        }

        public final String getName() {
            return this.name;
        }

        @Override
        public final String getDisplayName() {
            return this.displayName;
        }
    }
}
