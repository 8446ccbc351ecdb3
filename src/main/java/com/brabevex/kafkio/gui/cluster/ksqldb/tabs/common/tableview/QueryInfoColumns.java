/*
 * Builds table columns for ksqlDB query descriptions from a chosen QueryInfoColumnSet value.
 * createColumn switches on the enum value, uses the translated display name as the title, and sets
 * both a cell value factory that reads one QueryInfo field as a string and a cell factory that
 * renders that string. Most columns render as text; the SQL column renders as a read-only text
 * area.
 */
package com.brabevex.kafkio.gui.cluster.ksqldb.tabs.common.tableview;

import com.brabevex.kafkio.gui.cluster.ksqldb.tabs.common.tableview.QueryInfoColumnSet.QueryInfoColumn;

import io.confluent.ksql.api.client.QueryInfo;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TextArea;

import lombok.extern.slf4j.Slf4j;

import ui.cells.TableCellFactory;
import ct.settings.AppSettings;

/**
 * Helper class, used to create QueryInfo columns.
 *
 */
@Slf4j
public class QueryInfoColumns extends TableColumnHelper {

  private final AppSettings appSettings;

  /** Constructor. */
  public QueryInfoColumns(AppSettings appSettings) {
    super();
    this.appSettings = appSettings;
  }

  /**
   * Create column.
   *
   * @param columnKey column to create
   * @return column instance
   */
  public static TableColumn<QueryInfo, ?> createColumn(
      QueryInfoColumnSet columnKey) {
    // Stays null when no case matches, so callers get null for any constant this switch does not
    // handle.
    TableColumn<QueryInfo, ?> result = null;

    // A null columnKey, or a null value inside it, throws NullPointerException here, because a
    // switch on an enum does not accept null.
    switch (columnKey.getValue()) {
      case QUERY_TYPE -> {
        String title = QueryInfoColumn.QUERY_TYPE.getDisplayName();
        TableColumn<QueryInfo, String> column
            = newColumn(title, title);
        // The query type enum is shown by its constant name.
        column.setCellValueFactory(p -> new ReadOnlyStringWrapper(
            p.getValue().getQueryType().name()));
        // QUERY_TYPE is the only column given a preferred width; the others keep whatever
        // newColumn sets.
        column.setPrefWidth(60);
        column.setCellFactory(new TableCellFactory<QueryInfo, String>()
            .withText(String::valueOf));
        result = column;
      }
      case ID -> {
        String title = QueryInfoColumn.ID.getDisplayName();
        TableColumn<QueryInfo, String> column
            = newColumn(title, title);
        // The ID is wrapped as it is, so a null ID becomes a null cell value, which
        // String::valueOf then renders as "null".
        column.setCellValueFactory(p -> new ReadOnlyStringWrapper(
            p.getValue().getId()));
        column.setCellFactory(new TableCellFactory<QueryInfo, String>()
            .withText(String::valueOf));
        result = column;
      }
      case SQL -> {
        String title = QueryInfoColumn.SQL.getDisplayName();
        TableColumn<QueryInfo, String> column
            = newColumn(title, title);
        column.setCellValueFactory(p -> new ReadOnlyStringWrapper(
            p.getValue().getSql()));
        // Instead of plain text, each SQL value gets a new wrapping, non-editable TextArea sized
        // 360 by 120, so long statements stay readable inside the cell.
        column.setCellFactory(new TableCellFactory<QueryInfo, String>()
            .withGraphic(s -> {
              TextArea area = new TextArea();
              area.setWrapText(true);
              area.setEditable(false);
              area.setPrefHeight(120);
              area.setPrefWidth(360);
              area.setText(s);
              return area;
            }));
        result = column;
      }
      case SINK -> {
        String title = QueryInfoColumnSet.QueryInfoColumn.SINK.getDisplayName();
        TableColumn<QueryInfo, String> column
            = newColumn(title, title);
        column.setCellValueFactory(p -> new ReadOnlyStringWrapper(
            p.getValue().getSink().orElse("")));
        column.setCellFactory(new TableCellFactory<QueryInfo, String>()
            .withText(String::valueOf));
        result = column;
      }
      case SINK_TOPIC -> {
        String title = QueryInfoColumnSet.QueryInfoColumn.SINK_TOPIC.getDisplayName();
        TableColumn<QueryInfo, String> column
            = newColumn(title, title);
        column.setCellValueFactory(p -> new ReadOnlyStringWrapper(
            p.getValue().getSinkTopic().orElse("")));
        column.setCellFactory(new TableCellFactory<QueryInfo, String>()
            .withText(String::valueOf));
        result = column;
      }
      default -> {
      }
    }
    return result;
  }
}
