/*
 * Table view listing a broker's log directories. Table settings come from the column config, and
 * the factory creates one column per ColumnType. The caller's observable list is shown directly,
 * so changes to that list appear in the table. Selection is single-row, there is no initial sort,
 * the last column flexes on resize, and a placeholder explains an empty table.
 */
package com.brabevex.kafkio.gui.cluster.broker.tabs.logdirs;

import com.brabevex.common.javafx.gui.controls.table.CtTableView;
import com.brabevex.kafkio.logic.kafka.pt.model.BrokerLogDirDTO;

import ct.config.ColumnTypeConfig;
import ui.cells.TableRowFactory;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableView;

public class LogDirsTable extends CtTableView<BrokerLogDirDTO> {

  private final List<BrokerLogDirDTO> items;
  private long lastUpdated;
  private String filter;

  public LogDirsTable(ColumnTypeConfig c, ObservableList<BrokerLogDirDTO> brokerLogDirs) {
    super(CtTableView.ObservableOptions.newBuilder().tableSettings(c.getTableSettings()).build());

    items = brokerLogDirs;

    new LogDirColumnFactory();
    List<LogDirColumn<?>> columns = new ArrayList<>();
    // Column order follows the ColumnType declaration order: name, error, topics, partitions.
    for (LogDirColumnModel.ColumnType type : LogDirColumnModel.ColumnType.values()) {
      columns.add(LogDirColumnFactory.createColumn(new LogDirColumnModel(type)));
    }
    getColumns().addAll(columns);

    setRowFactory(new TableRowFactory<>());
    // An empty sort order keeps rows in the order of the backing list.
    getSortOrder().clear();
    getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
    // The given list itself becomes the table's items, so additions and removals made by its owner
    // show up without another call.
    setItems(brokerLogDirs);
    setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN);
    setPlaceholder(
        new Label("No log directories to display (maybe due to lack of permissions)..."));
  }

}
