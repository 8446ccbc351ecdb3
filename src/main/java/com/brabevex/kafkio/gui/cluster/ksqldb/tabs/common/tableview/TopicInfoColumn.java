/*
 * Wraps a Column value in a ColumnState to describe one column of the ksqlDB topics table. Each
 * constant carries a lowercase key and a translated display name.
 */
package com.brabevex.kafkio.gui.cluster.ksqldb.tabs.common.tableview;

import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.common.ColumnState;
import com.brabevex.kafkio.gui.common.DisplayNamed;

/**
 * A column of the ksqlDB topics table.
 */
public class TopicInfoColumn extends ColumnState<TopicInfoColumn.Column> {

    public TopicInfoColumn(Column value) {
        super(value);
    }

    /**
     * The table shows the columns in this order.
     */
    public enum Column implements DisplayNamed {
        /**
         * The display names are translated once, when the enum class is first initialized, so they
         * use the locale active at that moment.
         */
        NAME("name", Localizer.translate("Name")),
        PARTITIONS("partitions", Localizer.translate("Partitions")),
        REPLICAS("replicas", Localizer.translate("Replicas Per Partition"));

        private final String name;
        private final String displayName;

        Column(String name, String displayName) {
            this.name = name;
            this.displayName = displayName;
        }

        /**
         * This returns the stored key, not Enum.name(): REPLICAS gives "replicas".
         */
        public final String getName() {
            return name;
        }

        @Override
        public final String getDisplayName() {
            return displayName;
        }
    }
}
