package com.brabevex.kafkio.gui.cluster.ksqldb.tabs.common.tableview;

import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.common.ColumnState;
import com.brabevex.kafkio.gui.common.DisplayNamed;

import lombok.extern.slf4j.Slf4j;

/**
 * The StreamColumnKey class defines a ksqlDB stream info column of the table.
 *
 */

@Slf4j
public class StreamColumnKey extends ColumnState<StreamColumnKey.StreamColumn> {

    public StreamColumnKey(StreamColumn value) {
        super(value);
    }

    /**
     * Anything that iterates values() takes its column order from these constants. Names like
     * "key_format" are the stable keys, and display names are localized once when the enum
     * initializes.
     */
    public enum StreamColumn implements DisplayNamed {
        NAME("name", Localizer.translate("Name")),
        TOPIC("topic", Localizer.translate("Topic")),
        KEY_FORMAT("key_format", Localizer.translate("Key Format")),
        VALUE_FORMAT("value_format", Localizer.translate("Value Format")),
        WINDOWED("windowed", Localizer.translate("Windowed"));

        private final String name;
        private final String displayName;

        StreamColumn(String name) {
            this.name = name;
            this.displayName = name;
        }

        StreamColumn(String name, String displayName) {
            this.name = name;
            this.displayName = displayName;
        }

        /**
         * The match is exact and case-sensitive: "key_format" gives KEY_FORMAT, but "KEY_FORMAT",
         * an unknown name or null throws IllegalArgumentException.
         */
        public static StreamColumn fromString(String name) {
            for (StreamColumn column : StreamColumn.values()) {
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
