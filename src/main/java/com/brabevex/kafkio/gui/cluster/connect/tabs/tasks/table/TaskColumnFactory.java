/*
 * Builds the connector tasks table's columns over ConnectorTaskRow items from the ColumnKind enum,
 * with one switch branch per kind. The text columns share a pattern: a styled Text header with a
 * tooltip repeating its name, a cell value factory reading the row's task, and a TableCellFactory
 * that turns the value into text or a graphic. The restart column runs a RestartTaskCommand for
 * its row, and the expansion column opens a pane holding the task's trace. Both use the contexts
 * stored at construction.
 */
package com.brabevex.kafkio.gui.cluster.connect.tabs.tasks.table;

import static ui.cells.ValueFormat.createLabel;
import static ui.cells.ValueFormat.formatObject;
import static ui.cells.ValueFormat.toObservable;

import com.brabevex.common.javafx.gui.controls.helpers.TableSupport;
import com.brabevex.common.util.TextUtils;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.logic.kafka.pt.model.TaskState;
import com.brabevex.kafkio.logic.kafka.pt.model.TaskStatusDTO;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ui.cells.ValueFormat.Severity;
import ui.cells.TableCellFactory;
import ct.commands.RestartTaskCommand;
import ct.menu.MenuAction;

import java.util.Arrays;
import java.util.List;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import lombok.extern.slf4j.Slf4j;

import org.controlsfx.control.table.TableRowExpanderColumn;

/**
 * Factory class responsible for creating and configuring JavaFX TableColumn objects
 * based on the TaskTableColumns column kinds.
 */
@Slf4j
public class TaskColumnFactory {
    private final AppContext guiContext;
    private final ClusterContext clusterContext;

    /**
     * Keeps the contexts for the restart command, which is built later inside the restart column's
     * click handler.
     */
    public TaskColumnFactory(AppContext guiContext, ClusterContext clusterContext) {
        this.guiContext = guiContext;
        this.clusterContext = clusterContext;
    }

    /**
     * Creates the task table's columns, one per column kind.
     *
     * @return the configured columns.
     */
    public List<TableColumn<ConnectorTaskRow, ?>> createColumns(TableView<?> table) {
        // Kinds are visited in enum declaration order, which sets the column order. Each kind is
        // wrapped in TaskTableColumns so its branch can read the kind and the key. The table
        // argument is used only by the restart column, as the command's source and window owner.
        return Arrays.stream(TaskTableColumns.ColumnKind.values())
                .map(TaskTableColumns::new)
                .<TableColumn<ConnectorTaskRow, ?>>map(column -> {
                    return switch (column.getKind()) {
                        case TASK_ID -> {
                            TaskColumn<Number> tableCol = new TaskColumn<>(column);

                            // The header is a Text graphic carrying the mainTable-header style
                            // class, with a tooltip repeating the display name. The other text
                            // columns repeat this setup.
                            Text header = new Text(TaskTableColumns.ColumnKind.TASK_ID.getDisplayName());
                            header.getStyleClass().add("mainTable-header");
                            Tooltip headerTooltip = new Tooltip(TaskTableColumns.ColumnKind.TASK_ID.getDisplayName());
                            Tooltip.install(header, headerTooltip);
                            tableCol.setGraphic(header);
                            tableCol.setCellValueFactory(cellData -> {
                                ConnectorTaskRow row = cellData.getValue();
                                // The value is the task number from the task id, and
                                // String.valueOf renders it, so task 3 of a connector shows as 3.
                                // toObservable wraps the int for this Number column.
                                int taskId = row.getTask().getId().getTask();

                                return toObservable(taskId);
                            });

                            tableCol.setCellFactory(new TableCellFactory<ConnectorTaskRow, Number>()
                                    .withText(c -> String.valueOf(c)));

                            // Width stays between 40 and 90 with 60 preferred. The other columns
                            // set their own bounds the same way, except ERROR, which sets none.
                            tableCol.setMinWidth(40);
                            tableCol.setPrefWidth(60);
                            tableCol.setMaxWidth(90);

                            yield tableCol;
                        }
                        case STATE -> {
                            TaskColumn<TaskStatusDTO> tableCol = new TaskColumn<>(column);

                            Text header = new Text(TaskTableColumns.ColumnKind.STATE.getDisplayName());
                            header.getStyleClass().add("mainTable-header");
                            Tooltip headerTooltip = new Tooltip(TaskTableColumns.ColumnKind.STATE.getDisplayName());
                            Tooltip.install(header, headerTooltip);
                            tableCol.setGraphic(header);
                            tableCol.setCellValueFactory(cellData -> {
                                ConnectorTaskRow row = cellData.getValue();
                                // The whole status object is the cell value, so the graphic below
                                // can read its state. The status may be null.
                                var taskStatus = row.getTask().getStatus();
                                return new ReadOnlyObjectWrapper<>(taskStatus);
                            });

                            tableCol.setCellFactory(new TableCellFactory<ConnectorTaskRow, TaskStatusDTO>()
                                    .withGraphic(c -> {
                                        // A null status or state maps to Severity.NONE. RUNNING
                                        // maps to SUCCESS, PAUSED to WARN, FAILED to ERROR, and
                                        // any other state to NONE. The label text is formatObject
                                        // of the state, so a FAILED task gives an ERROR label
                                        // showing the formatted state.
                                        TaskState taskState = c != null ? c.getState() : null;
                                        Severity temp;
                                        if (taskState == null) {
                                            temp = Severity.NONE;
                                        } else {
                                            temp = switch (taskState) {
                                                case RUNNING -> Severity.SUCCESS;
                                                case PAUSED -> Severity.WARN;
                                                case FAILED -> Severity.ERROR;
                                                default -> Severity.NONE;
                                            };
                                        }

                                        return createLabel(temp, formatObject(taskState));
                                    }));

                            tableCol.setMinWidth(60);
                            tableCol.setPrefWidth(80);
                            tableCol.setMaxWidth(100);

                            yield tableCol;
                        }

                        case WORKER -> {
                            TaskColumn<String> tableCol = new TaskColumn<>(column);

                            Text header = new Text(TaskTableColumns.ColumnKind.WORKER.getDisplayName());
                            header.getStyleClass().add("mainTable-header");
                            Tooltip headerTooltip = new Tooltip(TaskTableColumns.ColumnKind.WORKER.getDisplayName());
                            Tooltip.install(header, headerTooltip);
                            tableCol.setGraphic(header);
                            tableCol.setCellValueFactory(cellData -> {
                                ConnectorTaskRow row = cellData.getValue();
                                var status = row.getTask().getStatus();
                                // A missing status gives an empty worker id rather than a null
                                // string value.
                                String workerId = status != null ? status.getWorkerId() : "";
                                return new ReadOnlyStringWrapper(workerId);
                            });

                            tableCol.setCellFactory(new TableCellFactory<ConnectorTaskRow, String>()
                                    .withText(c -> c));

                            tableCol.setMinWidth(80);
                            tableCol.setPrefWidth(180);
                            tableCol.setMaxWidth(450);

                            yield tableCol;
                        }
                        case ERROR -> {
                            TaskColumn<String> tableCol = new TaskColumn<>(column);

                            Text header = new Text(TaskTableColumns.ColumnKind.ERROR.getDisplayName());
                            header.getStyleClass().add("mainTable-header");
                            Tooltip headerTooltip = new Tooltip(TaskTableColumns.ColumnKind.ERROR.getDisplayName());
                            Tooltip.install(header, headerTooltip);
                            tableCol.setGraphic(header);
                            tableCol.setCellValueFactory(cellData -> {
                                ConnectorTaskRow row = cellData.getValue();
                                var status = row.getTask().getStatus();
                                // The cell value is the status trace, or empty text when the task
                                // has no status.
                                return new ReadOnlyStringWrapper(status != null ? status.getTrace() : "");
                            });

                            // Long traces are shortened by TextUtils.summarize with a limit of 150
                            // for the cell. The full trace is shown in the row's expansion pane.
                            tableCol.setCellFactory(new TableCellFactory<ConnectorTaskRow, String>()
                                    .withText(val -> TextUtils.summarize(val, 150)));

                            yield tableCol;
                        }
                        // TableSupport builds this as an action column keyed by the column's key.
                        // orElseThrow makes column creation fail with NoSuchElementException if
                        // the restart-task action has no icon.
                        case RESTART ->
                                TableSupport.<ConnectorTaskRow>createActionColumn(
                                        column.getKey(),
                                        MenuAction.CONNECTOR_RESTART_TASK.getIcon().orElseThrow(),
                                        (row, btn) -> {
                                            // Restarts this single task, identified by connect
                                            // cluster, connector name and task number, with the
                                            // table as owner of any window the command opens.
                                            new RestartTaskCommand(table, guiContext, clusterContext,
                                                    row.getConnector().getClusterName(),
                                                    row.getConnector().getName(),
                                                    row.getTask().getId().getTask())
                                                    .withOwner(table)
                                                    .execute();
                                        },
                                        null,
                                        40, 80
                                );

                        case EXPANSION -> {
                            // ControlsFX calls buildExpansionPane with a row's data features to
                            // make the node shown when that row is expanded.
                            TableRowExpanderColumn<ConnectorTaskRow> col = new TableRowExpanderColumn<>(
                                    cellData -> buildExpansionPane(cellData)
                            );
                            // Replaces the default toggle cells with
                            // ConnectorTableExpandableToggleCell, each tied to this column.
                            col.setCellFactory(c -> new ConnectorTableExpandableToggleCell(col));
                            col.minWidthProperty().set(40);
                            col.maxWidthProperty().set(80);
                            // Sorting is turned off because this column shows expand toggles
                            // rather than task data.
                            col.setSortable(false);
                            yield col;
                        }
                        default -> null;
                    };

                })
                .toList();
    }

    /**
     * Builds the expanded area for one row: a padded VBox with the embedded-vbox style class,
     * holding a TextArea with the full task trace, or empty text when the task has no status.
     */
    private Node buildExpansionPane(TableRowExpanderColumn.TableRowDataFeatures<ConnectorTaskRow> param) {
        VBox vbox = new VBox();
        vbox.setPadding(new Insets(5, 15, 5, 15));
        vbox.getStyleClass().add("embedded-vbox");

        ScrollPane scrollPane = new ScrollPane();
        scrollPane.setFitToHeight(true);
        scrollPane.fitToWidthProperty().set(true);
        var taskStatus = param.getValue().getTask().getStatus();
        String text = taskStatus != null ? taskStatus.getTrace(): "";
        TextArea textArea = new TextArea(text);
        vbox.getChildren().add(textArea);
        vbox.setVisible(true);
        return vbox;
    }

}
