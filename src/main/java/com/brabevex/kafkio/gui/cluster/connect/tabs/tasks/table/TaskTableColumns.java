/*
 * Describes the columns of the connector tasks table as ColumnState entries, each keyed by a
 * ColumnKind that pairs a stable lookup name with a label for display. fromString turns a stored
 * lookup name back into its kind.
 */
package com.brabevex.kafkio.gui.cluster.connect.tabs.tasks.table;

import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.common.ColumnState;
import com.brabevex.kafkio.gui.common.DisplayNamed;

import ct.menu.MenuAction;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class TaskTableColumns extends ColumnState<TaskTableColumns.ColumnKind> {

    public TaskTableColumns(final ColumnKind column) {
        super(column);
    }

    public enum ColumnKind implements DisplayNamed {

        // Regular columns
        EXPANSION("expansion", Localizer.translate("Expansion")),
        TASK_ID("task_id", Localizer.translate("Task ID")),
        STATE("state", Localizer.translate("State")),
        WORKER("worker", Localizer.translate("Worker")),
        // Expanded column
        ERROR("error", Localizer.translate("Error")),
        // Actions
        RESTART("restart", MenuAction.CONNECTOR_RESTART_TASK.getText())
        ;

        private final String name;
        private final String displayName;

        /**
         * Uses the lookup name as the display name too, without translation.
         */
        ColumnKind(final String name) {
            this.name = name;
            this.displayName = name;
        }

        ColumnKind(final String name, final String displayName) {
            this.name = name;
            this.displayName = displayName;
        }

        /**
         * Linear scan by lookup name, not display name: "task_id" yields TASK_ID, but "Task ID",
         * an unknown name or null matches nothing and throws IllegalArgumentException carrying
         * that name.
         */
        public static TaskTableColumns.ColumnKind fromString(final String name) {
            for (final ColumnKind column : ColumnKind.values()) {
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
