/*
 * Defines the selectable columns of the query table as enum constants, each with an internal key
 * and a translated header text. The column set wraps one chosen constant through ColumnState, and
 * QueryInfoColumns switches on that value to build the matching table column.
 */
package com.brabevex.kafkio.gui.cluster.ksqldb.tabs.common.tableview;

import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.common.ColumnState;
import com.brabevex.kafkio.gui.common.DisplayNamed;

import lombok.extern.slf4j.Slf4j;

/**
 * Models the QueryInfo columns set.
 *
 */
@Slf4j
public class QueryInfoColumnSet extends ColumnState<QueryInfoColumnSet.QueryInfoColumn> {

  /** Constructor. */
  public QueryInfoColumnSet(QueryInfoColumn value) {
    super(value);
  }

  /**
   * QueryInfo column enumeration.
   */
  public enum QueryInfoColumn implements DisplayNamed {
    /**
     * Localizer.translate runs once, when the enum class is initialized, so each header text is
     * fixed in whatever language is active at that moment.
     */
    QUERY_TYPE("query_type", Localizer.translate("Query Type")),
    ID("id", Localizer.translate("ID")),
    SQL("sql", Localizer.translate("SQL")),
    SINK("sink", Localizer.translate("Sink")),
    SINK_TOPIC("sink_topic", Localizer.translate("Sink Topic"));

    private final String name;
    private final String displayName;

    /**
     * None of the five constants uses this constructor. It would show the raw key, such as
     * "sink_topic", as the header.
     */
    QueryInfoColumn(String name) {
      this.name = name;
      this.displayName = name;
    }

    QueryInfoColumn(String name, String displayName) {
      this.name = name;
      this.displayName = displayName;
    }

    /**
     * Matches only the internal key, exactly and case-sensitively. For example, "sink_topic"
     * returns SINK_TOPIC, while "Sink Topic" or null matches nothing and throws
     * IllegalArgumentException.
     */
    public static QueryInfoColumn fromString(String str) {
      for (QueryInfoColumn column : QueryInfoColumn.values()) {
        if (column.getName().equals(str)) {
          return column;
        }
      }
      throw new IllegalArgumentException(str);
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
