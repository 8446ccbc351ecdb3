/*
 * Builds the table column for each TopicColumnKey by switching on its ColumnType: an expander that
 * opens a partitions table, the topic name, the summed consumer lag, and a delete action.
 * ConsumerTopicsTable calls createColumn once per ColumnType and passes itself, so the delete
 * action can hand the table to DeleteOffsetsCommand. The expander's pane builder reads the row's
 * partitions collected by ConsumerTopicsViewModel and shows them in a new PartitionsTable.
 */
package com.brabevex.kafkio.gui.cluster.consumer.tabs.topics.table.topics;

import com.brabevex.common.javafx.gui.controls.CustomExpandableToggleCell;
import com.brabevex.common.javafx.gui.controls.InfoLabel;
import com.brabevex.common.javafx.gui.controls.helpers.TableSupport;
import com.brabevex.common.javafx.gui.controls.table.OverlayTableView;
import com.brabevex.common.javafx.gui.icon.IconSpec;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.consumer.table.ConsumerColumn;
import com.brabevex.kafkio.gui.cluster.consumer.tabs.topics.table.topics.partitions.PartitionsTable;
import com.brabevex.kafkio.logic.kafka.pt.model.PartitionOffset;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ui.cells.TableCellFactory;
import ui.cells.ValueFormat;
import ct.menu.MenuAction;
import ct.offsets.DeleteOffsetsCommand;

import java.util.ArrayList;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.collections.FXCollections;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import lombok.extern.slf4j.Slf4j;

import org.controlsfx.control.table.TableRowExpanderColumn;

/**
 * Creates the table columns for topic rows, one for each ColumnType key.
 */
@Slf4j
public class TopicColumnFactory {

    private final AppContext context;

    private final ClusterContext clusterContext;

    public TopicColumnFactory(final AppContext context,
                              final ClusterContext clusterContext) {

        this.context = context;
        this.clusterContext = clusterContext;
    }

    public final TableColumn createColumn(final TopicColumnKey columnKey,
                                          final ConsumerTopicsTable parent) {

        TableColumn column = null;

        // Every current ColumnType has a case below; a new constant needs one too, since the
        // default branch returns null.
        switch (columnKey.getValue()) {
            case EXPANSION -> {
                // createPartitionsPane is called for each expanded row to build the node shown
                // under it.
                final TableRowExpanderColumn<TopicRow> consumerExpansionColumn = new TableRowExpanderColumn<>(this::createPartitionsPane);
                consumerExpansionColumn.setCellFactory(tableColumn -> new CustomExpandableToggleCell<>(consumerExpansionColumn));
                consumerExpansionColumn.minWidthProperty().set(40);
                consumerExpansionColumn.maxWidthProperty().set(80);
                // The toggle column holds no data value, so sorting by it is turned off.
                consumerExpansionColumn.setSortable(false);
                column = consumerExpansionColumn;
            }
            case TOPIC -> {
                column = new TopicColumn(columnKey);
                final Text topicText = new Text(TopicColumnKey.ColumnType.TOPIC.getDisplayName());
                topicText.getStyleClass().add("mainTable-header");
                Tooltip.install(topicText, new Tooltip(TopicColumnKey.ColumnType.TOPIC.getDisplayName()));
                column.setGraphic(topicText);
                // Cell data comes from the row item, cast from the raw column type to TopicRow,
                // and is wrapped read-only since the column never edits it.
                column.setCellValueFactory(p -> {
                    final Object o = ((TableColumn.CellDataFeatures<?, ?>) p).getValue();
                    return new ReadOnlyStringWrapper(((TopicRow) o).getTopic());
                });
                column.setCellFactory(new TableCellFactory<>().withText(s -> String.valueOf(s)));
            }
            case CONSUMER_LAG -> {
                column = new TopicColumn(columnKey);
                final InfoLabel lagLabel = new InfoLabel(ConsumerColumn.ConsumerColumnId.CONSUMER_LAG.getDisplayName());
                lagLabel.setTextContentForInfoPopOver(Localizer.translate("Consumer lag indicates how far behind a consumer is in processing messages from a Kafka topic."));
                lagLabel.addShowInfoBoolean(this.context.getSettings().getDisplaySettings().showInfoProperty());
                lagLabel.getStyleClass().add("mainTable-header");
                column.setGraphic(lagLabel);
                column.setCellValueFactory(p -> {
                    final Object o = ((TableColumn.CellDataFeatures<?, ?>) p).getValue();
                    // getLag is null when no partition of the topic reported a lag;
                    // ValueFormat.toObservable receives it as is.
                    return ValueFormat.toObservable(((TopicRow) o).getLag());
                });
                column.setCellFactory(new TableCellFactory<TopicRow, Number>().withText(ValueFormat::formatNumber));
            }
            case DELETE -> {
                // orElseThrow fails column creation with NoSuchElementException if the delete
                // action has no icon. Each click builds and runs a new DeleteOffsetsCommand for
                // the clicked row's group id and topic, the same command the context menu offers.
                column = TableSupport.createActionColumn(columnKey.getDisplayName(), (IconSpec) MenuAction.CONSUMER_OFFSETS_DELETE.getIcon().orElseThrow(),
                        (item, b) -> new DeleteOffsetsCommand(parent, this.context, this.clusterContext, ((TopicRow) item).getGroupId(), ((TopicRow) item).getTopic()).execute(),

                        null, 40D, 80D);
            }
            default -> {
            }
        }

        return column;
    }

    private Node createPartitionsPane(final TableRowExpanderColumn.TableRowDataFeatures<TopicRow> targetTable) {

        final VBox embeddedVBox = new VBox();
        embeddedVBox.setPadding(new Insets(5, 15, 5, 15));
        embeddedVBox.getStyleClass().add("embedded-vbox");

        final ScrollPane scrollPane = new ScrollPane();
        scrollPane.setFitToHeight(true);
        scrollPane.fitToWidthProperty().set(true);

        // The list is never null here, since the view model adds at least one partition to every
        // row it creates.
        final ArrayList<PartitionOffset> partitions = targetTable.getValue().getPartitions();
        // The partitions are copied into a new observable list, and a new table is built on each
        // expansion.
        final PartitionsTable mainTable = new PartitionsTable(this.context, this.clusterContext, FXCollections.observableArrayList(partitions));

        embeddedVBox.getChildren().add(new OverlayTableView(mainTable, "Partitions"));
        return embeddedVBox;
    }
}
