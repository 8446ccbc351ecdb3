/*
 * Builds the JavaFX column for each consumer column id of the consumer-group table. createColumn
 * picks one branch per id. Each data branch sets a header graphic, a cell value factory that wraps
 * the row and one extracted value in a CellValue, a cell factory that renders that value, and a
 * comparator from withComparator that breaks ties by group id. The refresh branch instead makes an
 * action column whose click runs a refresh command for that row's group. guiContext and
 * clusterContext are captured for that command, while appSettings supplies the show-info property
 * for the info headers.
 */
package com.brabevex.kafkio.gui.cluster.consumer.table;

import com.brabevex.common.javafx.gui.controls.InfoLabel;
import com.brabevex.common.javafx.gui.controls.helpers.TableSupport;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.consumer.table.ConsumerColumn.ConsumerColumnId;
import com.brabevex.kafkio.gui.common.CellValue;
import com.brabevex.kafkio.gui.common.DisplayNamed;
import com.brabevex.kafkio.gui.icon.IconLoader;
import com.brabevex.kafkio.logic.kafka.pt.model.ConsumerGroupInfo;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ct.commands.RefreshConsumerCommand;
import ui.cells.TableCellFactory;
import ui.cells.ValueFormat;
import ct.settings.AppSettings;

import java.text.NumberFormat;
import java.util.Comparator;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.scene.control.TableColumn;
import javafx.scene.control.Tooltip;
import javafx.scene.text.Text;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConsumerColumnFactory {
    private static final Logger LOG = LoggerFactory.getLogger(ConsumerColumnFactory.class);
    private final AppContext guiContext;
    private final ClusterContext clusterContext;
    /**
     * Only its display settings are read here, to link info headers to the show-info toggle.
     */
    private final AppSettings appSettings;

    public ConsumerColumnFactory(AppContext guiContext, ClusterContext clusterContext, AppSettings appSettings) {
        this.guiContext = guiContext;
        this.clusterContext = clusterContext;
        this.appSettings = appSettings;
    }

    /**
     * Returns a new column on each call. The raw local lets each branch assign its differently
     * typed column, and each of the seven ids has a branch. The table is needed by the comparators
     * and by the refresh action.
     */
    public final TableColumn<ConsumerGroupInfo, ?> createColumn(ConsumerColumn consumerColumn, ConsumersTable table) {
        TableColumn column = null;

        switch (consumerColumn.getValue()) {
            case GROUP_ID -> {
                // Cells hold the row together with its value, so the shared tie-break comparator
                // can reach the row through getItem.
                final ConsumerTableColumn<CellValue<ConsumerGroupInfo, String>> typedColumn = new ConsumerTableColumn<>(consumerColumn);

                // Plain headers use a Text node, styled like the other headers, with a tooltip
                // showing the same display name.
                Text txtGroupId = new Text(ConsumerColumnId.GROUP_ID.getDisplayName());
                txtGroupId.getStyleClass().add("mainTable-header");
                Tooltip.install(txtGroupId, new Tooltip(ConsumerColumnId.GROUP_ID.getDisplayName()));

                typedColumn.setGraphic(txtGroupId);
                typedColumn.setCellValueFactory(cellData ->
                        new ReadOnlyObjectWrapper<>(new CellValue<>(cellData.getValue(), cellData.getValue().getGroupId())));
                typedColumn.setCellFactory(new TableCellFactory<ConsumerGroupInfo, CellValue<ConsumerGroupInfo, String>>().withText(CellValue::getValue));

                // Group ids sort in natural String order.
                typedColumn.setComparator(withComparator(table, typedColumn, Comparator.comparing(CellValue::getValue)));
                column = typedColumn;
            }
            case NUM_OF_MEMBERS -> {
                final ConsumerTableColumn<CellValue<ConsumerGroupInfo, Integer>> typedColumn = new ConsumerTableColumn<>(consumerColumn);

                // Info headers show the display name plus a popover with the translated
                // explanation, tied to the display settings' show-info property.
                InfoLabel infoLabel = new InfoLabel(ConsumerColumnId.NUM_OF_MEMBERS.getDisplayName());
                infoLabel.setTextContentForInfoPopOver(Localizer.translate("The number of consumer instances that are part of the consumer group. Each member (or consumer instance) in the group is responsible for consuming data from one or more partitions of the topics that the group subscribes to. \n\nThe Kafka broker coordinates and balances the assignment of partitions to the consumers in the group to ensure that each partition is consumed by exactly one consumer instance in the group. This allows for parallel consumption of data and improves throughput and fault tolerance."));
                infoLabel.addShowInfoBoolean(appSettings.getDisplaySettings().showInfoProperty());
                infoLabel.getStyleClass().add("mainTable-header");

                typedColumn.setGraphic(infoLabel);
                // A missing member count becomes -1, so the cell value is never null. The
                // comparingInt comparator below unboxes it and could not take a null.
                typedColumn.setCellValueFactory(cellData -> {
                    return new ReadOnlyObjectWrapper<>(new CellValue<ConsumerGroupInfo, Integer>
                            (cellData.getValue(), (cellData.getValue().getMemberCount() != null ? cellData.getValue().getMemberCount() : -1)));
                });
                typedColumn.setCellFactory(new TableCellFactory<ConsumerGroupInfo, CellValue<ConsumerGroupInfo, Integer>>()
                        .withText(cell -> ValueFormat.formatNumber(cell.getValue())));

                // Ascending order puts groups with an unknown count (-1) before any real count,
                // e.g. -1, 0, 3.
                typedColumn.setComparator(withComparator(table, typedColumn, Comparator.comparingInt(a -> a.getValue())));
                column = typedColumn;
            }
            case NUM_OF_TOPICS -> {
                final ConsumerTableColumn<CellValue<ConsumerGroupInfo, Integer>> typedColumn = new ConsumerTableColumn<>(consumerColumn);

                Text txtGroupId = new Text(ConsumerColumnId.NUM_OF_TOPICS.getDisplayName());
                txtGroupId.getStyleClass().add("mainTable-header");
                Tooltip.install(txtGroupId, new Tooltip(ConsumerColumnId.NUM_OF_TOPICS.getDisplayName()));

                typedColumn.setGraphic(txtGroupId);
                // Uses the same -1 substitution as the member count, here for the topic count.
                typedColumn.setCellValueFactory(cellData ->
                        new ReadOnlyObjectWrapper<>(new CellValue<ConsumerGroupInfo, Integer>
                                (cellData.getValue(), (cellData.getValue().getTopicCount() != null ? cellData.getValue().getTopicCount() : -1))));

                typedColumn.setCellFactory(new TableCellFactory<ConsumerGroupInfo, CellValue<ConsumerGroupInfo, Integer>>()
                        .withText(cell -> ValueFormat.formatNumber(cell.getValue())));

                typedColumn.setComparator(withComparator(table, typedColumn, Comparator.comparingInt(a -> a.getValue())));
                column = typedColumn;
            }
            case CONSUMER_LAG -> {
                final ConsumerTableColumn<CellValue<ConsumerGroupInfo, Long>> typedColumn = new ConsumerTableColumn<>(consumerColumn);

                InfoLabel infoLabel = new InfoLabel(ConsumerColumnId.CONSUMER_LAG.getDisplayName());
                infoLabel.setTextContentForInfoPopOver(Localizer.translate("Consumer lag indicates how far behind a consumer is in processing messages from a Kafka topic. This column shows the total lag across all partitions consumed by the consumer group. A high consumer lag may indicate that the consumers are struggling to keep up with the rate of incoming messages, or they may be paused or inactive."));
                infoLabel.addShowInfoBoolean(appSettings.getDisplaySettings().showInfoProperty());
                infoLabel.getStyleClass().add("mainTable-header");

                typedColumn.setGraphic(infoLabel);

                // A null lag is stored as -1L, so comparingLong below never unboxes a null.
                typedColumn.setCellValueFactory(cellData ->
                        new ReadOnlyObjectWrapper<>(new CellValue<ConsumerGroupInfo, Long>
                                (cellData.getValue(), (cellData.getValue().getConsumerLag() == null ? -1l : cellData.getValue().getConsumerLag()))));

                // a negative lag marks an unknown value
                typedColumn.setCellFactory(new TableCellFactory<ConsumerGroupInfo, CellValue<ConsumerGroupInfo, Long>>()
                        .withText(consumerGroupInfoLongCellValue -> {
                            if (consumerGroupInfoLongCellValue.getValue() < 0) {
                                return "N/A";
                            } else {

                                // Uses the default locale's number format, so grouping follows
                                // that locale: 1234567 becomes "1,234,567" in an English locale.
                                return NumberFormat.getNumberInstance().format(consumerGroupInfoLongCellValue.getValue());
                            }
                        }));

                // An unknown lag (-1) sorts below a lag of 0 in ascending order.
                typedColumn.setComparator(withComparator(table, typedColumn, Comparator.comparingLong(a -> a.getValue())));
                column = typedColumn;
            }
            case COORDINATOR -> {
                final ConsumerTableColumn<CellValue<ConsumerGroupInfo, Integer>> typedColumn = new ConsumerTableColumn<>(consumerColumn);

                InfoLabel infoLabel = new InfoLabel(ConsumerColumnId.COORDINATOR.getDisplayName());
                infoLabel.setTextContentForInfoPopOver(Localizer.translate("The coordinator is a node that manages state of consumer groups, including tracking the offsets of each partition consumed by the group and ensuring that each partition is assigned to only one consumer at a time, etc."));
                infoLabel.addShowInfoBoolean(appSettings.getDisplaySettings().showInfoProperty());
                infoLabel.getStyleClass().add("mainTable-header");

                typedColumn.setGraphic(infoLabel);

                // Shows the coordinator node's id. A missing coordinator gives -1, which sorts
                // first in ascending order.
                typedColumn.setCellValueFactory(cellData ->
                        new ReadOnlyObjectWrapper<>(new CellValue<ConsumerGroupInfo, Integer>
                                (cellData.getValue(), (cellData.getValue().getCoordinator() != null ? cellData.getValue().getCoordinator().getId() : -1))));

                // The coordinator id, or -1, is rendered with the same number formatting as the
                // counts.
                typedColumn.setCellFactory(new TableCellFactory<ConsumerGroupInfo, CellValue<ConsumerGroupInfo, Integer>>().withText(cell -> ValueFormat.formatNumber(cell.getValue())));

                typedColumn.setComparator(withComparator(table, typedColumn, Comparator.comparingInt(a -> a.getValue())));
                column = typedColumn;
            }
            case STATE -> {
                final ConsumerTableColumn<CellValue<ConsumerGroupInfo, String>> typedColumn = new ConsumerTableColumn<>(consumerColumn);

                Text txtLastmodified = new Text(ConsumerColumnId.STATE.getDisplayName());
                txtLastmodified.getStyleClass().add("mainTable-header");
                Tooltip.install(txtLastmodified, new Tooltip(ConsumerColumnId.STATE.getDisplayName()));
                typedColumn.setGraphic(txtLastmodified);

                // The cell holds the state after ValueFormat.formatState, and both the severity
                // switch and the comparator work on that formatted string.
                typedColumn.setCellValueFactory(cell -> new ReadOnlyObjectWrapper<>(new CellValue<>(cell.getValue(),
                        ValueFormat.formatState(cell.getValue().getState()))));

                typedColumn.setCellFactory(new TableCellFactory<ConsumerGroupInfo, CellValue<ConsumerGroupInfo, String>>().withGraphic(cell -> {
                    final ValueFormat.Severity severity;
                    // Maps the formatted state to a label severity: STABLE is success, EMPTY and
                    // UNKNOWN warn, DEAD is error, and any other text gets NONE.
                    switch (cell.getValue()) {
                        case "STABLE":
                            severity = ValueFormat.Severity.SUCCESS;
                            break;
                        case "EMPTY":
                            severity = ValueFormat.Severity.WARN;
                            break;
                        case "DEAD":
                            severity = ValueFormat.Severity.ERROR;
                            break;
                        case "UNKNOWN":
                            severity = ValueFormat.Severity.WARN;
                            break;
                        default:
                            severity = ValueFormat.Severity.NONE;
                    }
                    // The graphic is a label carrying that severity and the same state text.
                    return ValueFormat.createLabel(severity, cell.getValue());

                }));

                // States sort alphabetically by their formatted text, not by severity.
                typedColumn.setComparator(withComparator(table, typedColumn, Comparator.comparing(CellValue::getValue)));
                column = typedColumn;
            }

            case REFRESH -> {
                // The header name and the widths (minimum 40, preferred 80) go to the action
                // column. No comparator is set for this column.
                final String name = consumerColumn.getDisplayName();
                final double minWidth = 40;
                final double prefWidth = 80;

                // Each click builds a new RefreshConsumerCommand for the clicked row's group id,
                // owned by the table, and runs it at once.
                column = TableSupport.<ConsumerGroupInfo>createActionColumn(name, IconLoader.AppIcon.REFRESH, (item, tableView) -> {
                    RefreshConsumerCommand consumerAction;
                    consumerAction = new RefreshConsumerCommand(table, guiContext, clusterContext, item.getGroupId());
                    consumerAction.withOwner(table);
                    consumerAction.execute();
                }, null, minWidth, prefWidth);
            }
        }
        return column;
    }

    /**
     * Extends a column comparator with a tie-break on the rows' group ids, so rows with equal
     * values get a fixed order. For example, two groups with 3 members each order "alpha" before
     * "beta". The tie-break returns 0 when DisplayNamed.isSortedByOtherColumn reports true for
     * this table and column, so this column then does not decide the order of ties.
     */
    private static <V> Comparator<CellValue<ConsumerGroupInfo, V>> withComparator(
            ConsumersTable table,
            ConsumerTableColumn column,
            Comparator<CellValue<ConsumerGroupInfo, V>> comparator) {
        return comparator.thenComparing((CellValue<ConsumerGroupInfo, V> a, CellValue<ConsumerGroupInfo, V> b) -> {
            if (DisplayNamed.isSortedByOtherColumn(table, column)) {
                return 0;
            }
            // Reaches each row through CellValue.getItem and compares group ids in natural String
            // order.
            return a.getItem().getGroupId().compareTo(b.getItem().getGroupId());
        });
    }

}
