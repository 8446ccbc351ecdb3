/*
 * Describes one message table column: which kind it is, plus properties for width and sort
 * direction, with ascending as the initial direction. The nested enum lists the column kinds. Each
 * kind has a lowercase name used for lookup and a translated display name used in headers.
 * Equality and hash code depend only on the column kind, so two states for the same kind are
 * interchangeable as keys in sets and maps.
 */
package com.brabevex.kafkio.gui.cluster.topic.messages.table;

import java.util.EnumSet;
import java.util.Objects;

import com.brabevex.common.javafx.logic.l10n.Localizer;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.TableColumn;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageColumnState {

    private static final Logger LOGGER = LoggerFactory.getLogger(MessageColumnState.class);

    public enum MessageColumn {
        /**
         * Display names are translated once, when the enum class is initialised, so they follow
         * the locale that is active at that moment.
         */
        OFFSET("offset", Localizer.translate("Offset")),
        PARTITION("partition", Localizer.translate("Partition")),
        SIZE("size", Localizer.translate("Size")),
        TIME_DATE("time", Localizer.translate("Time")),
        KEY("key", Localizer.translate("Key")),
        VALUE("value", Localizer.translate("Value (message)"));

        public static final EnumSet<MessageColumn> ICON_COLUMNS = EnumSet.noneOf(MessageColumn.class);

        private final String name;

        private final String displayName;

        MessageColumn( String name) {
            this.name = name;
            this.displayName = name;
        }

        MessageColumn( String name, String displayName) {
            this.name = name;
            this.displayName = displayName;
        }

        public final String getName() {
            return this.name;
        }

        public final String getDisplayName() {
            return this.displayName;
        }

        /**
         * Matches the exact, case-sensitive name, so "time" gives TIME_DATE. Any other string,
         * including null, throws IllegalArgumentException.
         */
        public static MessageColumn fromString(String str) {
            for (MessageColumn columnId : values()) {
                if (columnId.getName().equals(str)) {
                    return columnId;
                }
            }
            throw new IllegalArgumentException(str);
        }
    }


    private final ObjectProperty<MessageColumn> column = new SimpleObjectProperty<>();

    private final DoubleProperty width = new SimpleDoubleProperty();

    private final ObjectProperty<TableColumn.SortType> sortType = new SimpleObjectProperty<>();


    public MessageColumnState( MessageColumn column) {
        Objects.requireNonNull(column);
        this.column.setValue( column);
        this.sortType.setValue(TableColumn.SortType.ASCENDING);
    }

    public final MessageColumn getColumn() { return this.column.getValue(); }


    /**
     * Width and sort type are ignored, so states with different widths are still equal if their
     * column kind matches.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MessageColumnState that = (MessageColumnState)o;
        return this.column.getValue() == that.column.getValue();
    }

    @Override
    public int hashCode() {
        return Objects.hash(new Object[] { this.column.getValue() });
    }
}
