/*
 * Defines the fixed set of columns of the topic settings table and wraps one of them in the shared
 * ColumnState holder. Each constant pairs a lookup key with a localized header text.
 */
package com.brabevex.kafkio.gui.cluster.topic.settings.table;

import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.common.ColumnState;
import com.brabevex.kafkio.gui.common.DisplayNamed;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class TopicColumnState extends ColumnState<TopicColumnState.TopicColumn> {

    public TopicColumnState(TopicColumn columnType) {
        super(columnType);
    }

    /**
     * Display names are translated once, when the enum class is initialized, so they follow the
     * locale active at that moment.
     */
    public enum TopicColumn implements DisplayNamed {
        NAME("name", Localizer.translate("Name")),
        VALUE("value", Localizer.translate("Value")),
        SOURCE("source", Localizer.translate("Source")),
        READ_ONLY("read_only", Localizer.translate("Read Only")),
        SEARCH_ONLINE("search", Localizer.translate("Search")),
        EDIT("edit", Localizer.translate("Edit"));

        private final String name;
        private final String displayName;

        /**
         * Uses the key itself as the header text when no translated text is given.
         */
        TopicColumn(String name) {
            this.name = name;
            this.displayName = name;
        }

        TopicColumn(String name, String displayName) {
            this.name = name;
            this.displayName = displayName;
        }

        /**
         * Scans constants in declaration order comparing keys exactly, so "read_only" yields
         * READ_ONLY, while "Read Only" or null throws IllegalArgumentException carrying the given
         * text.
         */
        public static TopicColumn fromString(String name) {
            for (TopicColumn e : TopicColumn.values()) {
                if (e.getName().equals(name)) {
                    return e;
                }
            }
            throw new IllegalArgumentException(name);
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
