/*
 * Defines the identity of each consumers table column: every ColumnId pairs a fixed key with a
 * localized display name, and ConsumerColumnSpec wraps one id as the ColumnState that
 * ConsumerColumnFactory switches on. TopicConsumersTable creates one column per constant in
 * declaration order, so reordering the constants reorders the table's columns.
 */
package com.brabevex.kafkio.gui.cluster.topic.consumers.table;

import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.common.ColumnState;
import com.brabevex.kafkio.gui.common.DisplayNamed;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contains info that a consumer table uses to represent a column.
 */
public class ConsumerColumnSpec extends ColumnState<ConsumerColumnSpec.ColumnId> {

    private static final Logger logger = LoggerFactory.getLogger(ConsumerColumnSpec.class);

    public ConsumerColumnSpec(ColumnId columnId) {
        super(columnId);
    }

    public enum ColumnId implements DisplayNamed {
        /**
         * Display names are translated once, when the enum class initializes, and then kept in
         * displayName.
         */
        GROUP_ID("group_id", Localizer.translate("Group ID")),
        NUM_OF_MEMBERS("number_of_members", Localizer.translate("Number of Members")),
        CONSUMER_LAG("consumer_lag", Localizer.translate("Consumer Lag")),
        COORDINATOR("port", Localizer.translate("Coordinator")),
        STATE("state", Localizer.translate("State")),

        REFRESH("refresh", Localizer.translate("Refresh"));


        private final String name;
        private final String displayName;

        ColumnId(String name) {
            this.name = name;
            this.displayName = name;
        }

        ColumnId(String name, String displayName) {
            this.name = name;
            this.displayName = displayName;
        }

        /**
         * Matches against the key, not the display name: "port" returns COORDINATOR, while an
         * unknown or null text throws IllegalArgumentException.
         */
        public static ColumnId fromString(String text) {
            for (ColumnId c : ColumnId.values()) {
                if (c.getName().equals(text)) {
                    return c;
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
