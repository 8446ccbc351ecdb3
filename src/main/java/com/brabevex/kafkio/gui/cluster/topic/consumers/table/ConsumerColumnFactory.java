/*
 * Builds the JavaFX columns of the topic consumers table, one per ConsumerColumnSpec, turning each
 * ConsumerGroupInfo row into a CellValue that pairs the row with the single value the column
 * shows, formats and sorts. TopicConsumersTable makes one factory and calls createColumn once per
 * ColumnId, passing itself so that column comparators and the refresh action can reach the table.
 * Data columns follow one pattern: a header graphic, a cell value factory, a cell factory for
 * rendering, and a comparator that withComparator extends with a group id tie-break. The refresh
 * column instead carries an action that runs a refresh command for the clicked row's group.
 */
package com.brabevex.kafkio.gui.cluster.topic.consumers.table;

import com.brabevex.common.javafx.gui.controls.InfoLabel;
import com.brabevex.common.javafx.gui.controls.helpers.TableSupport;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.consumer.table.ConsumerColumn;
import com.brabevex.kafkio.gui.common.CellValue;
import com.brabevex.kafkio.gui.common.DisplayNamed;
import com.brabevex.kafkio.gui.icon.IconLoader;
import com.brabevex.kafkio.logic.kafka.pt.model.ConsumerGroupInfo;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ui.cells.TableCellFactory;
import ui.cells.ValueFormat;
import ct.commands.RefreshConsumerCommand;
import ct.settings.SettingsContext;

import java.util.Comparator;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.scene.control.TableColumn;
import javafx.scene.control.Tooltip;
import javafx.scene.text.Text;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConsumerColumnFactory {

    private static final Logger logger = LoggerFactory.getLogger(ConsumerColumnFactory.class);

    private final ClusterContext clusterContext;
    /**
     * Supplies the settings whose showInfoHints value is attached to the info-popover headers of
     * the member count, lag and coordinator columns.
     */
    private final SettingsContext topicContext;
    /**
     * Handed to each RefreshConsumerCommand that the refresh action column creates.
     */
    private final AppContext guiContext;

    public ConsumerColumnFactory(AppContext context, ClusterContext clusterCtx, SettingsContext topicCtx) {
        this.guiContext = context;
        this.clusterContext = clusterCtx;
        this.topicContext = topicCtx;
    }

    /**
     * Picks the column by the spec's ColumnId, and each of the six ColumnId constants has a case,
     * so column is assigned for every one of them, while a null id would make the enum switch
     * throw NullPointerException. The column is raw-typed so that columns with different cell
     * types fit the table's single column list.
     */
    public final TableColumn createColumn(ConsumerColumnSpec colSpec, TopicConsumersTable parentTable) {

        TableColumn column = null;

        switch (colSpec.getValue()) {
            case GROUP_ID -> {
                // The cell value pairs the row with its group id and the cell shows that id as
                // plain text, with a tooltip that repeats the header name on hover.
                ConsumerTableColumn<CellValue<ConsumerGroupInfo, String>> tableColumn = new ConsumerTableColumn<>(colSpec);
                Text title = new Text(ConsumerColumnSpec.ColumnId.GROUP_ID.getDisplayName());
                title.getStyleClass().add("mainTable-header");
                Tooltip.install(title, new Tooltip(ConsumerColumnSpec.ColumnId.GROUP_ID.getDisplayName()));
                tableColumn.setGraphic(title);
                tableColumn.setCellValueFactory(p
                        -> new ReadOnlyObjectWrapper<>(new CellValue<>(p.getValue(), p.getValue().getGroupId())));

                tableColumn.setCellFactory(new TableCellFactory<ConsumerGroupInfo, CellValue<ConsumerGroupInfo, String>>()
                        .withText(CellValue::getValue));

                // Natural String order is case-sensitive, so "Group-B" sorts before "group-a"
                // because an uppercase letter has the lower code.
                Comparator<CellValue<ConsumerGroupInfo, String>> comparator = Comparator.comparing(CellValue::getValue);

                tableColumn.setComparator(withComparator(parentTable, tableColumn, comparator));

                column = tableColumn;
            }

            case NUM_OF_MEMBERS -> {
                ConsumerTableColumn<CellValue<ConsumerGroupInfo, Integer>> tableColumn = new ConsumerTableColumn<>(colSpec);

                // This header takes its display name from ConsumerColumn.ConsumerColumnId rather
                // than from ConsumerColumnSpec.ColumnId, and its InfoLabel popover text is tied to
                // the showInfoHints setting through addShowInfoBoolean.
                InfoLabel label = new InfoLabel(ConsumerColumn.ConsumerColumnId.NUM_OF_MEMBERS.getDisplayName());

                label.setTextContentForInfoPopOver(Localizer.translate("The number of consumer instances that are part of the consumer group. Each member (or consumer instance) in the group is responsible for consuming data from one or more partitions of the topics that the group subscribes to. \n\n"
                        + "The Kafka broker coordinates and balances the assignment of partitions to the consumers in the group to ensure that each partition is consumed by exactly one consumer instance in the group. This allows for parallel consumption of data and improves throughput and fault tolerance."));
                label.addShowInfoBoolean(topicContext.getSettings().showInfoHints());
                label.getStyleClass().add("mainTable-header");

                tableColumn.setGraphic(label);

                // A null member count becomes -1, so in ascending order a group with an unknown
                // count sorts below every group that reports zero or more members.
                tableColumn.setCellValueFactory(p
                        -> new ReadOnlyObjectWrapper<>(new CellValue<>(p.getValue(), p.getValue().getMemberCount() != null ? p.getValue().getMemberCount() : -1)));

                tableColumn.setCellFactory(new TableCellFactory<ConsumerGroupInfo, CellValue<ConsumerGroupInfo, Integer>>()
                        .withText(a -> ValueFormat.formatNumber(a.getValue())));

                // comparingInt unboxes the Integer, and the value is never null here because the
                // cell value factory substitutes -1.
                Comparator<CellValue<ConsumerGroupInfo, Integer>> comparator = Comparator.comparingInt(a -> a.getValue());

                tableColumn.setComparator(withComparator(parentTable, tableColumn, comparator));

                column = tableColumn;
            }

            case CONSUMER_LAG -> {
                ConsumerTableColumn<CellValue<ConsumerGroupInfo, Long>> tableColumn = new ConsumerTableColumn<>(colSpec);

                InfoLabel label = new InfoLabel(ConsumerColumn.ConsumerColumnId.CONSUMER_LAG.getDisplayName());

                label.setTextContentForInfoPopOver(Localizer.translate("Consumer lag indicates how far behind a consumer is in processing messages from a Kafka topic."));

                label.addShowInfoBoolean(topicContext.getSettings().showInfoHints());
                label.getStyleClass().add("mainTable-header");

                tableColumn.setGraphic(label);

                // Lag becomes a long with -1 for a missing value, so lags of null, 0 and 12 become
                // -1, 0 and 12 and sort in that ascending order.
                tableColumn.setCellValueFactory(p
                        -> new ReadOnlyObjectWrapper<>(new CellValue<>(p.getValue(), p.getValue().getConsumerLag() == null ? -1L : p.getValue().getConsumerLag().longValue())));

                tableColumn.setCellFactory(new TableCellFactory<ConsumerGroupInfo, CellValue<ConsumerGroupInfo, Long>>()
                        .withText(a -> ValueFormat.formatNumber(a.getValue())));

                Comparator<CellValue<ConsumerGroupInfo, Long>> comparator = Comparator.comparingLong(a -> a.getValue());

                tableColumn.setComparator(withComparator(parentTable, tableColumn, comparator));

                column = tableColumn;
            }

            case COORDINATOR -> {
                ConsumerTableColumn<CellValue<ConsumerGroupInfo, Integer>> tableColumn = new ConsumerTableColumn<>(colSpec);

                InfoLabel label = new InfoLabel(ConsumerColumn.ConsumerColumnId.COORDINATOR.getDisplayName());

                label.setTextContentForInfoPopOver(Localizer.translate("The coordinator is a node that manages state of consumer groups, including tracking the offsets of each partition consumed by the group and ensuring that each partition is assigned to only one consumer at a time, etc."));

                label.addShowInfoBoolean(topicContext.getSettings().showInfoHints());
                label.getStyleClass().add("mainTable-header");

                tableColumn.setGraphic(label);

                // Shows the coordinator node's id, or -1 when there is no coordinator. intValue
                // unboxes that id, so a coordinator must carry a non-null id.
                tableColumn.setCellValueFactory(p
                        -> new ReadOnlyObjectWrapper<>(new CellValue<>(p.getValue(), p.getValue().getCoordinator() != null ? p.getValue().getCoordinator().getId().intValue() : -1)));

                tableColumn.setCellFactory(new TableCellFactory<ConsumerGroupInfo, CellValue<ConsumerGroupInfo, Integer>>()
                        .withText(a -> ValueFormat.formatNumber(a.getValue())));

                Comparator<CellValue<ConsumerGroupInfo, Integer>> comparator = Comparator.comparingInt(a -> a.getValue());

                tableColumn.setComparator(withComparator(parentTable, tableColumn, comparator));

                column = tableColumn;
            }

            case STATE -> {
                ConsumerTableColumn<CellValue<ConsumerGroupInfo, String>> tableColumn = new ConsumerTableColumn<>(colSpec);
                Text title = new Text(ConsumerColumnSpec.ColumnId.STATE.getDisplayName());
                title.getStyleClass().add("mainTable-header");
                Tooltip.install(title, new Tooltip(ConsumerColumnSpec.ColumnId.STATE.getDisplayName()));
                tableColumn.setGraphic(title);
                // ValueFormat.formatObject turns the state into a string, and both the coloured
                // badge and the sort work on that string.
                tableColumn.setCellValueFactory(p
                        -> new ReadOnlyObjectWrapper<>(new CellValue<>(p.getValue(), ValueFormat.formatObject(p.getValue().getState()))));

                tableColumn.setCellFactory(new TableCellFactory<ConsumerGroupInfo, CellValue<ConsumerGroupInfo, String>>()
                        .withGraphic(a -> {

                            ValueFormat.Severity severity;
                            // Matching is exact and case-sensitive: STABLE shows as success,
                            // UNKNOWN and EMPTY as warnings, DEAD as an error, and any other text
                            // gets no severity.
                            switch (a.getValue()) {
                                case "STABLE" -> severity = ValueFormat.Severity.SUCCESS;
                                case "UNKNOWN" -> severity = ValueFormat.Severity.WARN;
                                case "DEAD" -> severity = ValueFormat.Severity.ERROR;
                                case "EMPTY" -> severity = ValueFormat.Severity.WARN;
                                default -> severity = ValueFormat.Severity.NONE;
                            }

                            return ValueFormat.createLabel(severity, a.getValue());
                        }));

                // States sort alphabetically rather than by severity, giving DEAD, EMPTY, STABLE,
                // UNKNOWN.
                Comparator<CellValue<ConsumerGroupInfo, String>> comparator = Comparator.comparing(CellValue::getValue);

                tableColumn.setComparator(withComparator(parentTable, tableColumn, comparator));

                column = tableColumn;
            }

            case REFRESH -> {
                // The action receives the clicked row as an untyped item and casts it to
                // ConsumerGroupInfo. It then builds a refresh command for that one group id, owned
                // by the table, and runs it at once.
                column = TableSupport.createActionColumn(colSpec.getDisplayName(), IconLoader.AppIcon.REFRESH, (item, tableView) -> {
                    RefreshConsumerCommand cmd = new RefreshConsumerCommand(parentTable, guiContext, clusterContext, ((ConsumerGroupInfo) item).getGroupId());
                    cmd.withOwner(parentTable);
                    cmd.execute();
                }, null, 40.0, 80.0);
            }

        }

        return column;
    }

    /**
     * Appends a tie-break to a column comparator, using raw types so that one helper serves the
     * String, Integer and Long columns. Every compared value must be a CellValue whose item is a
     * ConsumerGroupInfo. Example with the lag column sorted alone: groups "beta" and "alpha" both
     * have lag 5, so they tie on lag and the tie-break puts "alpha" first.
     */
    private static Comparator withComparator(TopicConsumersTable topicTable, ConsumerTableColumn column, Comparator comparator) {
        // Ties are broken by group id unless the table is sorted by another column
        comparator = comparator.thenComparing((Comparator<CellValue>) (a, b) -> {
            // Checked on each tie rather than once when the comparator is built, so it follows the
            // table's sort order at the moment of sorting. Returning 0 leaves tied rows for the
            // table's other sort columns to order.
            boolean sortedOnRefresh = DisplayNamed.isSortedByOtherColumn(topicTable, column);
            if (sortedOnRefresh) {
                return 0;
            } else {
                return ((ConsumerGroupInfo) a.getItem()).getGroupId().compareTo(((ConsumerGroupInfo) b.getItem()).getGroupId());
            }
        });
        return comparator;
    }
}
