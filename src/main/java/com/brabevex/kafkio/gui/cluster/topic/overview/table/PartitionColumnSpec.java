/*
 * Identifies one column of the partition overview table: the wrapped PartitionColumn constant
 * holds a lookup key and a header text, and PartitionTableColumns reads it back through getValue()
 * to choose how the column is built.
 */
package com.brabevex.kafkio.gui.cluster.topic.overview.table;

import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.common.ColumnState;
import com.brabevex.kafkio.gui.common.DisplayNamed;

import org.slf4j.LoggerFactory;

public class PartitionColumnSpec extends ColumnState<PartitionColumnSpec.PartitionColumn> {

    static {
        LoggerFactory.getLogger(PartitionColumnSpec.class);
    }

    public PartitionColumnSpec(PartitionColumn value) {
        super(value);
    }

    public enum PartitionColumn implements DisplayNamed {

        /**
         * Header texts pass through Localizer.translate once, when the enum class is initialized,
         * not each time a header is built.
         */
        PARTITION_ID("partition", Localizer.translate("Partition ID")),
        LEADER_ID("leader", Localizer.translate("Leader ID")),
        REPLICAS("replicas", Localizer.translate("Replicas")),
        FIRST_OFFSET("first offset", Localizer.translate("First Offset")),
        NEXT_OFFSET("next offset", Localizer.translate("Last Offset")),
        MESSAGE_COUNT("message count", Localizer.translate("Message Count"));

        private final String name;

        private final String displayName;

        /**
         * Uses the key itself as the display text, without translation.
         */
        PartitionColumn(final String name) {
            this.name = name;
            this.displayName = name;
        }

        PartitionColumn(final String name, final String displayName) {
            this.name = name;
            this.displayName = displayName;
        }

        /**
         * Matches the lookup key, not the display text: "leader" gives LEADER_ID, while "Leader
         * ID" or null matches nothing and throws IllegalArgumentException carrying the input.
         */
        public static PartitionColumn fromString(final String s) {
            for (var c : PartitionColumn.values()) {
                if (c.getName().equals(s)) {
                    return c;
                }
            }
            throw new IllegalArgumentException(s);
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
