/*
 * Identifies each column of the topics table by a ColumnType value, which also carries the
 * column's lookup name and header text.
 */
package com.brabevex.kafkio.gui.cluster.consumer.tabs.topics.table.topics;

import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.common.ColumnState;
import com.brabevex.kafkio.gui.common.DisplayNamed;

import ct.menu.MenuAction;

import lombok.extern.slf4j.Slf4j;

/**
 * Column state keyed by ColumnType, one instance per column.
 */
@Slf4j
public class TopicColumnKey extends ColumnState<TopicColumnKey.ColumnType> {

    public TopicColumnKey(ColumnType value) {
        super(value);
    }

    public enum ColumnType implements DisplayNamed {

        /**
         * Display names are translated once, when the enum is initialized; DELETE reuses the menu
         * action's text so its header matches the context menu item.
         */
        EXPANSION("expansion", Localizer.translate("Expansion")),
        TOPIC("topic", Localizer.translate("Topic")),
        CONSUMER_LAG("consumer_lag", Localizer.translate("Consumer Lag")),
        DELETE("delete", MenuAction.CONSUMER_OFFSETS_DELETE.getText());

        private final String name;

        private final String displayName;

        ColumnType(final String name) {
            this.name = name;
            this.displayName = name;
        }

        ColumnType(final String name, final String displayName) {
            this.name = name;
            this.displayName = displayName;
        }

        /**
         * Matches on the lookup name, not the display name or constant name, and throws
         * IllegalArgumentException for any unmatched text, null included.
         */
        public static ColumnType fromString(String text) {
            for (ColumnType type : values()) {
                if (type.getName().equals(text)) {
                    return type;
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
