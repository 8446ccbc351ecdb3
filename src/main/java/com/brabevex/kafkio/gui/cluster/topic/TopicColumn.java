/*
 * Identifies the columns of the topic list table. Each constant pairs a fixed internal name, used
 * for lookups, with a display name translated once when the enum initializes. The table creates
 * one column per constant in declaration order, through the column factory.
 */
package com.brabevex.kafkio.gui.cluster.topic;

import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.common.ColumnState;
import com.brabevex.kafkio.gui.common.DisplayNamed;

import org.slf4j.LoggerFactory;

public class TopicColumn extends ColumnState<TopicColumn.ColumnType> {

    public TopicColumn(ColumnType value) {
        super(value);
    }

    static {
        LoggerFactory.getLogger(TopicColumn.class);
    }

    public static enum ColumnType implements DisplayNamed {
        TOPIC_NAME("topic name", Localizer.translate("Topic")),
        MESSAGE_COUNT("messages", Localizer.translate("# Msgs")),
        REFRESH("refresh", Localizer.translate("Refresh"));

        /**
         * name is the stable key that fromString matches; displayName is the translated header
         * text.
         */
        private final String name;
        private final String displayName;

        private ColumnType(String name) {
            this.name = name;
            this.displayName = name;
        }

        private ColumnType(String name, String displayName) {
            this.name = name;
            this.displayName = displayName;
        }

        public final String getName() {
            return this.name;
        }

        @Override
        public final String getDisplayName() {
            return this.displayName;
        }

        /**
         * Matches the internal name exactly and is case-sensitive. For example, "messages" returns
         * MESSAGE_COUNT, while "Messages" or null throws IllegalArgumentException with the given
         * text.
         */
        public static ColumnType fromString(String text) {
            ColumnType[] types;
            int length = (types = values()).length;

            for (int i = 0; i < length; ++i) {
                ColumnType columnType = types[i];
                if (columnType.getName().equals(text)) {
                    return columnType;
                }
            }

            throw new IllegalArgumentException(text);
        }
    }
}
