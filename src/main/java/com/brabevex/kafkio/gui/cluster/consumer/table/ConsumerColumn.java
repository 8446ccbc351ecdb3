/*
 * Defines the fixed set of consumer-group table columns, each pairing a stable string name with a
 * display name passed through Localizer.translate. ConsumerColumn wraps one id in ColumnState, and
 * ConsumerColumnId.fromString maps a stored name back to its id.
 */
package com.brabevex.kafkio.gui.cluster.consumer.table;

import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.common.ColumnState;
import com.brabevex.kafkio.gui.common.DisplayNamed;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConsumerColumn extends ColumnState<ConsumerColumn.ConsumerColumnId> {
    private static final Logger LOG = LoggerFactory.getLogger(ConsumerColumn.class);

    public ConsumerColumn(ConsumerColumnId value) {
        super(value);
    }

    /**
     * Display names are translated once, when the enum constants are built at class
     * initialization, so a later change of locale does not alter them.
     */
    public static enum ConsumerColumnId implements DisplayNamed {
        GROUP_ID("group_id", Localizer.translate("Group ID")),
        NUM_OF_MEMBERS("number_of_members", Localizer.translate("Number of Members")),
        NUM_OF_TOPICS("number_of_topics", Localizer.translate("Number of Topics")),
        CONSUMER_LAG("consumer_lag", Localizer.translate("Consumer Lag")),
        COORDINATOR("port", Localizer.translate("Coordinator")),
        STATE("state", Localizer.translate("State")),
        REFRESH("refresh", Localizer.translate("Refresh"));


        private final String name;
        private final String displayName;

        /**
         * The display name falls back to the raw id.
         */
        ConsumerColumnId(String id) {
            this.name = id;
            this.displayName = id;
        }

        ConsumerColumnId(String id, String displayName) {
            this.name = id;
            this.displayName = displayName;
        }

        /**
         * Linear search comparing getName, not the constant name: "port" yields COORDINATOR while
         * "COORDINATOR" throws IllegalArgumentException, as do null and any other unmatched text.
         */
        public static ConsumerColumnId fromString(String text) {
            for (ConsumerColumnId value : ConsumerColumnId.values()) {
                if (value.getName().equals(text)) {
                    return value;
                }
            }
            throw new IllegalArgumentException(text);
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
