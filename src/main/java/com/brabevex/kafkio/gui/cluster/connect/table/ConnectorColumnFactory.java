/*
 * Builds the JavaFX columns for the connectors table from a column spec, with one switch case per
 * ConnectorColumn. Each data case wraps the row's ConnectorInfo and one extracted value in a
 * CellValue. It renders that value as text or as a severity label through TableCellFactory and
 * ValueFormat. It sorts with a comparator from sortComparator, which breaks ties by connector name
 * and then by connect cluster. The REFRESH case instead returns an action column whose button
 * starts a ConnectorRefreshTask for the clicked row, using the contexts stored at construction.
 */
package com.brabevex.kafkio.gui.cluster.connect.table;

import com.brabevex.common.javafx.gui.controls.helpers.TableSupport;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.common.CellValue;
import com.brabevex.kafkio.gui.common.DisplayNamed;
import com.brabevex.kafkio.gui.icon.IconLoader;
import com.brabevex.kafkio.logic.kafka.pt.model.ConnectorInfo;
import com.brabevex.kafkio.logic.kafka.pt.model.ConnectorState;
import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.google.common.base.Joiner;

import ui.cells.TableCellFactory;
import ui.cells.ValueFormat;
import ct.connect.ConnectorService;
import ct.tasks.ConnectorRefreshTask;

import java.util.Comparator;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.scene.control.TableColumn;
import javafx.scene.control.Tooltip;
import javafx.scene.text.Text;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ConnectorColumnFactory {

    /**
     * Passed, together with clusterContext, to each ConnectorRefreshTask started from the refresh
     * column.
     */
    private final AppContext context;
    private final ClusterContext clusterContext;
    private final ConnectorService connectorService;

    public ConnectorColumnFactory(AppContext context, ClusterContext clusterContext, ConnectorService connectorService) {
        this.context          = context;
        this.clusterContext   = clusterContext;
        this.connectorService = connectorService;
    }

    /**
     * Returns a raw TableColumn so the REFRESH action column and the ConnectorTableColumn cases
     * share one return type. An enum switch on a null spec value throws NullPointerException.
     */
    public final TableColumn createColumn(ConnectorColumnSpec spec, ConnectorsTable table) {

        ConnectorTableColumn<CellValue> col;

        switch (spec.getValue()) {

            case NAME:

                col = new ConnectorTableColumn<>(spec);

                // The header is a styled Text node rather than plain column text, and the tooltip
                // repeats the same display name on hover; every data case below follows this
                // pattern.
                final Text name = new Text(ConnectorColumnSpec.ConnectorColumn.NAME.getDisplayName());
                name.getStyleClass().add("mainTable-header");
                Tooltip.install(name, new Tooltip(ConnectorColumnSpec.ConnectorColumn.NAME.getDisplayName()));
                col.setGraphic(name);
                // CellValue keeps the whole row next to the shown value, so the tie-breakers in
                // sortComparator can reach the name and connect cluster through getRow.
                col.setCellValueFactory(f -> new ReadOnlyObjectWrapper<>(new CellValue<>(f.getValue(), f.getValue().getName())));
                // The text cell casts the value to String, so the value factory above must produce
                // a String.
                col.setCellFactory(new TableCellFactory<ConnectorInfo, CellValue>().withText(t -> (String) t.getValue()));
                // Primary order is the natural String order of the value; Comparator.comparing
                // throws NullPointerException if a compared key is null.
                col.setComparator(sortComparator(table, col, Comparator.comparing(t -> (String) t.getValue())));

                break;

            case CONNECT_CLUSTER:

                col = new ConnectorTableColumn<>(spec);

                final Text connectCluster = new Text(ConnectorColumnSpec.ConnectorColumn.CONNECT_CLUSTER.getDisplayName());
                connectCluster.getStyleClass().add("mainTable-header");
                Tooltip.install(connectCluster, new Tooltip(ConnectorColumnSpec.ConnectorColumn.CONNECT_CLUSTER.getDisplayName()));
                col.setGraphic(connectCluster);
                col.setCellValueFactory(f -> new ReadOnlyObjectWrapper<>(new CellValue<>(f.getValue(), f.getValue().getConnectCluster())));
                col.setCellFactory(new TableCellFactory<ConnectorInfo, CellValue>().withText(t -> (String) t.getValue()));
                col.setComparator(sortComparator(table, col, Comparator.comparing(t -> (String) t.getValue())));

                break;

            case TYPE:

                col = new ConnectorTableColumn<>(spec);

                final Text type = new Text(ConnectorColumnSpec.ConnectorColumn.TYPE.getDisplayName());
                type.getStyleClass().add("mainTable-header");
                Tooltip.install(type, new Tooltip(ConnectorColumnSpec.ConnectorColumn.TYPE.getDisplayName()));
                col.setGraphic(type);
                // The type is shown and sorted by its string value, not by the type object.
                col.setCellValueFactory(f -> new ReadOnlyObjectWrapper<>(new CellValue<>(f.getValue(), f.getValue().getType().getValue())));
                col.setCellFactory(new TableCellFactory<ConnectorInfo, CellValue>().withText(t -> (String) t.getValue()));
                col.setComparator(sortComparator(table, col, Comparator.comparing(t -> (String) t.getValue())));

                break;

            case PLUGIN:

                col = new ConnectorTableColumn<>(spec);

                final Text plugin = new Text(ConnectorColumnSpec.ConnectorColumn.PLUGIN.getDisplayName());
                plugin.getStyleClass().add("mainTable-header");
                Tooltip.install(plugin, new Tooltip(ConnectorColumnSpec.ConnectorColumn.PLUGIN.getDisplayName()));
                col.setGraphic(plugin);
                col.setCellValueFactory(f -> new ReadOnlyObjectWrapper<>(new CellValue<>(f.getValue(), f.getValue().getPlugin())));
                col.setCellFactory(new TableCellFactory<ConnectorInfo, CellValue>().withText(t -> (String) t.getValue()));
                col.setComparator(sortComparator(table, col, Comparator.comparing(t -> (String) t.getValue())));

                break;

            case TOPICS:

                col = new ConnectorTableColumn<>(spec);

                final Text topics = new Text(ConnectorColumnSpec.ConnectorColumn.TOPICS.getDisplayName());
                topics.getStyleClass().add("mainTable-header");
                Tooltip.install(topics, new Tooltip(ConnectorColumnSpec.ConnectorColumn.TOPICS.getDisplayName()));
                col.setGraphic(topics);
                col.setCellValueFactory(f -> {
                    // Guava's Joiner puts ", " between entries: topics [orders, payments] become
                    // "orders, payments", and an empty list becomes "". Joiner throws
                    // NullPointerException on a null element.
                    final String topicJoined = Joiner.on(", ").join(f.getValue().getTopics());
                    return new ReadOnlyObjectWrapper<>(new CellValue<>(f.getValue(), topicJoined));
                });
                col.setCellFactory(new TableCellFactory<ConnectorInfo, CellValue>().withText(t -> (String) t.getValue()));
                // Topics sort by the joined string, so "a, z" sorts before "b".
                col.setComparator(sortComparator(table, col, java.util.Comparator.comparing(t -> (String) t.getValue())));

                break;

            case STATUS:

                col = new ConnectorTableColumn<>(spec);

                final Text status = new Text(ConnectorColumnSpec.ConnectorColumn.STATUS.getDisplayName());
                status.getStyleClass().add("mainTable-header");
                Tooltip.install(status, new Tooltip(ConnectorColumnSpec.ConnectorColumn.STATUS.getDisplayName()));
                col.setGraphic(status);
                // The cell value here is the ConnectorState itself, not a string; the renderer and
                // the comparator both cast it back.
                col.setCellValueFactory(f -> new ReadOnlyObjectWrapper<>(new CellValue<>(f.getValue(), f.getValue().getStatus().getState())));
                col.setCellFactory(new TableCellFactory<ConnectorInfo, CellValue>().withGraphic(t -> {

                    final ValueFormat.Severity severity;
                    // TASK_FAILED and FAILED map to ERROR, RUNNING maps to SUCCESS, PAUSED maps to
                    // WARN, and any other state has no severity.
                    switch ((ConnectorState) t.getValue()) {

                        case TASK_FAILED:
                        case FAILED:
                            severity = ValueFormat.Severity.ERROR;
                            break;
                        case RUNNING:
                            severity = ValueFormat.Severity.SUCCESS;
                            break;
                        case PAUSED:
                            severity = ValueFormat.Severity.WARN;
                            break;
                        default:
                            severity = ValueFormat.Severity.NONE;
                            break;
                    }

                    return ValueFormat.createLabel(severity, ((ConnectorState) t.getValue()).getValue());
                }));
                // Sorting uses the state's string value, so the order is alphabetical by that text
                // rather than by enum declaration order.
                col.setComparator(sortComparator(table, col, Comparator.comparing(t -> ((ConnectorState) t.getValue()).getValue())));

                break;

            case RUNNING_TASKS:

                col = new ConnectorTableColumn<>(spec);

                final Text runningTasks = new Text(ConnectorColumnSpec.ConnectorColumn.RUNNING_TASKS.getDisplayName());
                runningTasks.getStyleClass().add("mainTable-header");
                Tooltip.install(runningTasks, new Tooltip(ConnectorColumnSpec.ConnectorColumn.RUNNING_TASKS.getDisplayName()));
                col.setGraphic(runningTasks);
                col.setCellValueFactory(f -> new ReadOnlyObjectWrapper<>(new CellValue<>(f.getValue(), f.getValue().getRunningTasks())));
                col.setCellFactory(new TableCellFactory<ConnectorInfo, CellValue>().withGraphic(t -> {

                    final ValueFormat.Severity severity;
                    // Only a positive count is marked: 3 shows "3 RUNNING" as SUCCESS, while 0
                    // shows "0 RUNNING" with no severity.
                    if(((Number) t.getValue()).intValue() > 0)
                        severity = ValueFormat.Severity.SUCCESS;
                    else
                        severity = ValueFormat.Severity.NONE;

                    return ValueFormat.createLabel(severity, t.getValue() + " RUNNING");
                }));
                // Counts are read through Number.intValue, so any numeric type returned by
                // getRunningTasks sorts numerically, e.g. 2 before 10.
                col.setComparator(sortComparator(table, col, java.util.Comparator.comparingInt(t -> ((Number) t.getValue()).intValue())));

                break;

            case PAUSED_TASKS:

                col = new ConnectorTableColumn<>(spec);

                final Text pausedTasks = new Text(ConnectorColumnSpec.ConnectorColumn.PAUSED_TASKS.getDisplayName());
                pausedTasks.getStyleClass().add("mainTable-header");
                Tooltip.install(pausedTasks, new Tooltip(ConnectorColumnSpec.ConnectorColumn.PAUSED_TASKS.getDisplayName()));
                col.setGraphic(pausedTasks);
                col.setCellValueFactory(f -> new ReadOnlyObjectWrapper<>(new CellValue<>(f.getValue(), f.getValue().getPausedTasks())));
                col.setCellFactory(new TableCellFactory<ConnectorInfo, CellValue>().withGraphic(t -> {

                    final ValueFormat.Severity severity;
                    // A positive paused count is marked WARN, e.g. "1 PAUSED"; zero has no
                    // severity.
                    if(((Number) t.getValue()).intValue() > 0)
                        severity = ValueFormat.Severity.WARN;
                    else
                        severity = ValueFormat.Severity.NONE;

                    return ValueFormat.createLabel(severity, t.getValue() + " PAUSED");
                }));
                col.setComparator(sortComparator(table, col, java.util.Comparator.comparingInt(t -> ((Number) t.getValue()).intValue())));

                break;

            case FAILED_TASKS:

                col = new ConnectorTableColumn<>(spec);

                final Text failedTasks = new Text(ConnectorColumnSpec.ConnectorColumn.FAILED_TASKS.getDisplayName());
                failedTasks.getStyleClass().add("mainTable-header");
                Tooltip.install(failedTasks, new Tooltip(ConnectorColumnSpec.ConnectorColumn.FAILED_TASKS.getDisplayName()));
                col.setGraphic(failedTasks);
                col.setCellValueFactory(f -> new ReadOnlyObjectWrapper<>(new CellValue<>(f.getValue(), f.getValue().getFailedTasks())));
                col.setCellFactory(new TableCellFactory<ConnectorInfo, CellValue>().withGraphic(t -> {

                    final ValueFormat.Severity severity;
                    // A positive failed count is marked ERROR, e.g. "2 FAILED"; zero has no
                    // severity.
                    if(((Number) t.getValue()).intValue() > 0)
                        severity = ValueFormat.Severity.ERROR;
                    else
                        severity = ValueFormat.Severity.NONE;

                    return ValueFormat.createLabel(severity, t.getValue() + " FAILED");
                }));
                col.setComparator(sortComparator(table, col, java.util.Comparator.comparingInt(t -> ((Number) t.getValue()).intValue())));

                break;

            case TOTAL_TASKS:

                col = new ConnectorTableColumn<>(spec);

                final Text totalTasks = new Text(ConnectorColumnSpec.ConnectorColumn.TOTAL_TASKS.getDisplayName());
                totalTasks.getStyleClass().add("mainTable-header");
                Tooltip.install(totalTasks, new Tooltip(ConnectorColumnSpec.ConnectorColumn.TOTAL_TASKS.getDisplayName()));
                col.setGraphic(totalTasks);
                col.setCellValueFactory(f -> new ReadOnlyObjectWrapper<>(new CellValue<>(f.getValue(), f.getValue().getTotalTasks())));
                // The total is shown as plain text with no severity, though it still sorts
                // numerically.
                col.setCellFactory(new TableCellFactory<ConnectorInfo, CellValue>().withText(t -> String.valueOf(t.getValue())));
                col.setComparator(sortComparator(table, col, java.util.Comparator.comparingInt(t -> ((Number) t.getValue()).intValue())));

                break;

            case REFRESH:

                // Returns at once rather than assigning col, because the action column comes from
                // TableSupport and is not a ConnectorTableColumn. The handler receives the clicked
                // row as p.
                return TableSupport.<ConnectorInfo>createActionColumn(
                        spec.getColumnName(),
                        IconLoader.AppIcon.REFRESH,
                        (p, tableView) -> {
                            // A new task is built on each click, addressed by the row's connect
                            // cluster and connector name.
                            final ConnectorRefreshTask ttsTask = new ConnectorRefreshTask(
                                    table,
                                    context,
                                    this.clusterContext,
                                    p.getConnectCluster(),
                                    p.getName());

                            // The table is set on the task before execute is called.
                            ttsTask.setTable(table);
                            ttsTask.execute();
                        },
                        null,
                        40.0,
                        80.0
                );

            default:
                // Reached only for a spec value that none of the cases above match, in which case
                // the method returns null.
                col = null;

        }

        return col;
    }

    /**
     * Chains the column's primary comparator with two tie-breakers: connector name, then connect
     * cluster. For example, two RUNNING rows named "b" and "a" sort as "a" then "b". Whenever
     * DisplayNamed.isSortedByOtherColumn reports true for this table and column, both tie-breakers
     * return 0 and only the primary key decides.
     */
    private static Comparator<CellValue> sortComparator(ConnectorsTable parent, ConnectorTableColumn<CellValue> col, Comparator<CellValue> init) {

        return init
                .thenComparing((t, t1) -> {

                    // The check runs on every comparison, so its result at sort time picks between
                    // a 0 result and a name comparison.
                    if(DisplayNamed.isSortedByOtherColumn(parent, col))
                        return 0;
                    else
                        return ((ConnectorInfo) t.getRow()).getName().compareTo(((ConnectorInfo) t1.getRow()).getName());
                })
                .thenComparing((t, t1) -> {

                    // The second tie-breaker compares connect clusters when two rows also share
                    // the same name.
                    if(DisplayNamed.isSortedByOtherColumn(parent, col))
                        return 0;
                    else
                        return ((ConnectorInfo) t.getRow()).getConnectCluster().compareTo(((ConnectorInfo) t1.getRow()).getConnectCluster());
                });
    }
}
