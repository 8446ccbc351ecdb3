/*
 * Defines the connector table's columns. ConnectorColumnSpec wraps one ConnectorColumn in a
 * ColumnState, and each enum constant pairs a stable key with a translated header text.
 */
package com.brabevex.kafkio.gui.cluster.connect.table;

import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.common.ColumnState;
import com.brabevex.kafkio.gui.common.DisplayNamed;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ConnectorColumnSpec extends ColumnState<ConnectorColumnSpec.ConnectorColumn> {

    public ConnectorColumnSpec(ConnectorColumn value) {
        super(value);
    }

    public static enum ConnectorColumn implements DisplayNamed {

        /**
         * Display names are translated once, when the enum class is initialised.
         */
        NAME("name", Localizer.translate("Connector Name")),
        CONNECT_CLUSTER("connectCluster", Localizer.translate("Connect Cluster")),
        TYPE("type", Localizer.translate("Type")),
        PLUGIN("plugin", Localizer.translate("Plugin")),
        TOPICS("topics", Localizer.translate("Topics")),
        STATUS("status", Localizer.translate("Status")),
        RUNNING_TASKS("runningTasks", Localizer.translate("Running Tasks")),
        PAUSED_TASKS("pausedTasks", Localizer.translate("Paused Tasks")),
        FAILED_TASKS("failedTasks", Localizer.translate("Failed Tasks")),
        TOTAL_TASKS("totalTasks", Localizer.translate("Total Tasks")),
        REFRESH("refresh", Localizer.translate("Refresh"));

        private final String name;
        private final String displayName;

        /**
         * With this constructor the key doubles as the display name.
         */
        ConnectorColumn(String name) {
            this.name        = name;
            this.displayName = name;
        }

        ConnectorColumn(String name, String displayName) {
            this.name        = name;
            this.displayName = displayName;
        }

        /**
         * Matches the key exactly and case-sensitively: "runningTasks" gives RUNNING_TASKS.
         * "RunningTasks", or null, finds no match and throws IllegalArgumentException carrying the
         * given value.
         */
        public static ConnectorColumn fromString(String v) {

            for(ConnectorColumn n : values())
                if(n.getName().equals(v))
                    return n;

            throw new IllegalArgumentException(v);
        }

        /**
         * The key differs from the enum's name(): CONNECT_CLUSTER has the key "connectCluster".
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
