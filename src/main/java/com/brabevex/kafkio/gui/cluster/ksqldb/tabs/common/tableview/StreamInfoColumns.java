/*
 * Builds table columns for ksqlDB stream descriptions from a StreamColumnKey. createColumn
 * switches on the key's enum value, titles the column with its display name, reads one StreamInfo
 * field as a string through a cell value factory, and renders that string as text. The boolean
 * WINDOWED field is first turned into a string by ValueFormat.formatBoolean, so every column ends
 * up typed as String.
 */
package com.brabevex.kafkio.gui.cluster.ksqldb.tabs.common.tableview;

import io.confluent.ksql.api.client.StreamInfo;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.scene.control.TableColumn;

import lombok.extern.slf4j.Slf4j;

import ui.cells.TableCellFactory;
import ui.cells.ValueFormat;
import ct.settings.AppSettings;

/**
 * Helper class, used to create StreamInfo columns.
 *
 */
@Slf4j
public class StreamInfoColumns extends TableColumnHelper {

  /**
   * Stored but never read here; createColumn is static and so cannot use instance state.
   */
  private final AppSettings appSettings;

  /** Constructor. */
  public StreamInfoColumns(AppSettings appSettings) {
    super();
    this.appSettings = appSettings;
  }

  /**
   * Create column.
   *
   * @param columnKey column to create
   * @return column instance
   */
  public static TableColumn<StreamInfo, ?> createColumn(
      StreamColumnKey columnKey) {
    // Returned as null for any key value that none of the cases below handle.
    TableColumn<StreamInfo, ?> result = null;

    // A null key or a null key value causes a NullPointerException when the switch runs.
    switch (columnKey.getValue()) {
      case NAME -> {
        String title = StreamColumnKey.StreamColumn.NAME.getDisplayName();
        TableColumn<StreamInfo, String> column
            = newColumn(title, title);
        // The stream name is wrapped as it is; a null name is rendered as "null" through
        // String::valueOf.
        column.setCellValueFactory(p -> new ReadOnlyStringWrapper(
            p.getValue().getName()));
        column.setCellFactory(new TableCellFactory<StreamInfo, String>()
            .withText(String::valueOf));
        result = column;
      }
      case TOPIC -> {
        String title = StreamColumnKey.StreamColumn.TOPIC.getDisplayName();
        TableColumn<StreamInfo, String> column
            = newColumn(title, title);
        // The topic name backs this column, so streams that share a topic show the same value.
        column.setCellValueFactory(p -> new ReadOnlyStringWrapper(
            p.getValue().getTopic()));
        column.setCellFactory(new TableCellFactory<StreamInfo, String>()
            .withText(String::valueOf));
        result = column;
      }
      case KEY_FORMAT -> {
        String title = StreamColumnKey.StreamColumn.KEY_FORMAT.getDisplayName();
        TableColumn<StreamInfo, String> column
            = newColumn(title, title);
        // Key and value formats are shown as the plain strings the client reports.
        column.setCellValueFactory(p -> new ReadOnlyStringWrapper(
            p.getValue().getKeyFormat()));
        column.setCellFactory(new TableCellFactory<StreamInfo, String>()
            .withText(String::valueOf));
        result = column;
      }
      case VALUE_FORMAT -> {
        String title = StreamColumnKey.StreamColumn.VALUE_FORMAT.getDisplayName();
        TableColumn<StreamInfo, String> column
            = newColumn(title, title);
        column.setCellValueFactory(p -> new ReadOnlyStringWrapper(
            p.getValue().getValueFormat()));
        column.setCellFactory(new TableCellFactory<StreamInfo, String>()
            .withText(String::valueOf));
        result = column;
      }
      case WINDOWED -> {
        String title = StreamColumnKey.StreamColumn.WINDOWED.getDisplayName();
        TableColumn<StreamInfo, String> column
            = newColumn(title, title);
        // The primitive isWindowed result is turned into a string here, which lets this column
        // share the String-typed text cell factory.
        column.setCellValueFactory(p -> new ReadOnlyStringWrapper(
            ValueFormat.formatBoolean(p.getValue().isWindowed())));
        column.setCellFactory(new TableCellFactory<StreamInfo, String>()
            .withText(String::valueOf));
        result = column;
      }
      // An empty default leaves result null instead of throwing.
      default -> {
      }
    }
    return result;
  }
}
