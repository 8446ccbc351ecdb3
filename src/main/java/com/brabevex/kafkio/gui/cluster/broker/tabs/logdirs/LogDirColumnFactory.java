/*
 * Builds the columns of the broker log directory table from a column model. The model's column
 * type picks one of four branches, and each branch creates a LogDirColumn with three parts: a
 * styled header Text with a tooltip showing the translated display name, a cell value factory
 * reading the row's BrokerLogDirDTO, and a cell factory rendering the value as text. The two
 * String columns show the directory name or error text. The two numeric columns count the row's
 * topics or total its partitions.
 */
package com.brabevex.kafkio.gui.cluster.broker.tabs.logdirs;

import com.brabevex.kafkio.logic.kafka.pt.model.BrokerLogDirDTO;

import javafx.beans.property.ReadOnlyLongWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.scene.control.Tooltip;
import javafx.scene.text.Text;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ui.cells.TableCellFactory;

public class LogDirColumnFactory {

  private static final Logger LOGGER = LoggerFactory.getLogger(
      LogDirColumnFactory.class);

  public static LogDirColumn createColumn(LogDirColumnModel model) {

    // Switches on the column type held by the model, so each ColumnType constant maps to exactly
    // one column layout.
    return switch (model.getValue()) {
      case NAME -> {
        final LogDirColumn<String> current =
            new LogDirColumn<>(model);

        // The header is a Text graphic rather than plain column text so that a CSS style class and
        // a tooltip can be attached to the node.
        final javafx.scene.text.Text text =
            new Text(LogDirColumnModel.ColumnType.NAME.getDisplayName());
        text.getStyleClass().add("mainTable-header");

        Tooltip.install(text,
            new Tooltip(LogDirColumnModel.ColumnType.NAME.getDisplayName()));

        current.setGraphic(text);
        // A new read-only wrapper is built each time a cell asks for its value, so the cell shows
        // the DTO field as read at that moment.
        current.setCellValueFactory(p -> new ReadOnlyStringWrapper(
            p.getValue().getLogDirName()));

        current.setCellFactory(
            new TableCellFactory<BrokerLogDirDTO, String>().withText(
                String::valueOf));

        yield current;

      }

      case ERROR -> {
        final LogDirColumn<String> current =
            new LogDirColumn<>(model);

        final javafx.scene.text.Text text =
            new Text(LogDirColumnModel.ColumnType.ERROR.getDisplayName());
        text.getStyleClass().add("mainTable-header");

        Tooltip.install(text,
            new Tooltip(LogDirColumnModel.ColumnType.ERROR.getDisplayName()));

        current.setGraphic(text);
        current.setCellValueFactory(p -> new ReadOnlyStringWrapper(
            p.getValue().getErrorText()));

        current.setCellFactory(
            new TableCellFactory<BrokerLogDirDTO, String>().withText(
                String::valueOf));

        yield current;

      }

      case TOPICS -> {
        final LogDirColumn<Number> current =
            new LogDirColumn<>(model);

        final javafx.scene.text.Text text =
            new Text(LogDirColumnModel.ColumnType.TOPICS.getDisplayName());
        text.getStyleClass().add("mainTable-header");

        Tooltip.install(text,
            new Tooltip(LogDirColumnModel.ColumnType.TOPICS.getDisplayName()));

        current.setGraphic(text);
        // The column is typed Number because a long wrapper is an observable Number, so a row with
        // 3 topics shows 3.
        current.setCellValueFactory(p -> new ReadOnlyLongWrapper(
            p.getValue().getTopics().size()));

        current.setCellFactory(
            new TableCellFactory<BrokerLogDirDTO, Number>().withText(number -> String.valueOf(number)));

        yield current;

      }

      case PARTITIONS -> {

        final LogDirColumn<Number> current =
            new LogDirColumn<>(model);

        final javafx.scene.text.Text text =
            new Text(LogDirColumnModel.ColumnType.PARTITIONS.getDisplayName());
        text.getStyleClass().add("mainTable-header");

        Tooltip.install(text,
            new Tooltip(LogDirColumnModel.ColumnType.PARTITIONS.getDisplayName()));

        current.setGraphic(text);
        // Adds the partition counts of every topic in the directory; topics with 2 and 5
        // partitions give 7.
        current.setCellValueFactory(p -> new ReadOnlyLongWrapper(
            p.getValue()
                .getTopics().stream()
                .mapToInt(dto -> {
                  return dto.getPartitions().size();
                })
                .sum()
                        ));

        current.setCellFactory(
            new TableCellFactory<BrokerLogDirDTO, Number>().withText(String::valueOf));

        yield current;

      }
      default -> null;
    };

  }

}
