/*
 * Builds one table column for a connector column key, choosing by the key's enum value. Each
 * column gets a localized header with a tooltip from TableColumnHelper and a string cell value
 * taken from ConnectorInfo. Most columns use a plain text renderer, but the state column renders a
 * severity-styled label. Sources and topics are lists, which are joined with commas.
 */
package com.brabevex.kafkio.gui.cluster.ksqldb.tabs.common.tableview;

import com.brabevex.kafkio.gui.cluster.ksqldb.tabs.common.tableview.ConnectorColumnKey.ConnectorColumn;
import com.google.common.base.Joiner;

import ct.model.ConnectorInfo;
import ct.settings.AppSettings;
import ui.cells.ValueFormat;
import ui.cells.ValueFormat.Severity;
import ui.cells.TableCellFactory;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.scene.control.TableColumn;

import lombok.extern.slf4j.Slf4j;

/**
 * The ConnectorTableColumns class builds columns based on ksqlDB Connector Info attributes.
 *
 */

@Slf4j
public class ConnectorTableColumns extends TableColumnHelper {

    /**
     * Held by instances only; the static builder does not read it.
     */
    private final AppSettings appSettings;

    public ConnectorTableColumns(AppSettings appSettings) {
        this.appSettings = appSettings;
    }

    /**
     * Every ConnectorColumn constant has a case, so a key with a non-null value yields a column.
     * The initial null survives only if no case matches.
     */
    public static TableColumn<ConnectorInfo, ?> buildColumn(ConnectorColumnKey columnKey) {
        TableColumn<ConnectorInfo, ?> col = null;

        switch (columnKey.getValue()) {
            case NAME: {
                String name = ConnectorColumn.NAME.getDisplayName();
                // The display name serves as both the header text and its tooltip.
                TableColumn<ConnectorInfo, String> column = createColumn(name, name);
                column.setCellValueFactory(param -> new ReadOnlyStringWrapper(param.getValue().getName()));
                column.setCellFactory(new TableCellFactory<ConnectorInfo, String>()
                        .withText(String::valueOf));
                col = column;
                break;
            }
            case TYPE: {
                String name = ConnectorColumn.TYPE.getDisplayName();
                TableColumn<ConnectorInfo, String> column = createColumn(name, name);
                // Shows the name() of the connector type's enum value.
                column.setCellValueFactory(param -> new ReadOnlyStringWrapper(param.getValue().getConnectorType().getType().name()));
                column.setCellFactory(new TableCellFactory<ConnectorInfo, String>()
                        .withText(String::valueOf));
                col = column;
                break;
            }
            case CLASSNAME: {
                String name = ConnectorColumn.CLASSNAME.getDisplayName();
                TableColumn<ConnectorInfo, String> column = createColumn(name, name);
                column.setCellValueFactory(param -> new ReadOnlyStringWrapper(param.getValue().getClassName()));
                column.setCellFactory(new TableCellFactory<ConnectorInfo, String>()
                        .withText(String::valueOf));
                col = column;
                break;
            }
            case STATE: {
                String name = ConnectorColumn.STATE.getDisplayName();
                TableColumn<ConnectorInfo, String> column = createColumn(name, name);
                // Cell value is the raw state text; the graphic below derives its styling from
                // that text.
                column.setCellValueFactory(param -> new ReadOnlyStringWrapper(param.getValue().getState()));
                // Assign a cell factory that renders the formatted table cell using a graphic
                column.setCellFactory(new TableCellFactory<ConnectorInfo, String>()
                        .withGraphic(value -> {
                            // Severity is picked by the prefix of the state text. RUNNING gives
                            // SUCCESS, WARNING and PAUSED give WARN, and ERROR gives ERROR.
                            // Anything else, or null, gives NONE. Matching is case-sensitive, so
                            // "running" stays NONE, while "RUNNING (2 tasks)" would be SUCCESS.
                            Severity severity = Severity.NONE;

                            if (value != null) {
                                if (value.startsWith("WARNING")) {
                                    severity = Severity.WARN;
                                } else if (value.startsWith("ERROR")) {
                                    severity = Severity.ERROR;
                                } else if (value.startsWith("RUNNING")) {
                                    severity = Severity.SUCCESS;
                                } else if (value.startsWith("PAUSED")) {
                                    severity = Severity.WARN;
                                }
                            }
                            // The label text comes from ValueFormat.formatObject and is styled by
                            // the chosen severity.
                            return ValueFormat.createLabel(severity, ValueFormat.formatObject(value));
                        }));
                col = column;
                break;
            }
            case SOURCES: {
                String name = ConnectorColumn.SOURCES.getDisplayName();
                TableColumn<ConnectorInfo, String> column = createColumn(name, name);
                column.setCellValueFactory(param -> {
                    // Guava's Joiner turns [a, b] into "a, b" and an empty list into an empty
                    // string; a null element makes it throw.
                    String source = Joiner.on(", ").join(param.getValue().getSources());
                    return new ReadOnlyStringWrapper(source);
                });
                column.setCellFactory(new TableCellFactory<ConnectorInfo, String>()
                        .withText(String::valueOf));
                col = column;
                break;
            }
            case TOPICS: {
                String name = ConnectorColumn.TOPICS.getDisplayName();
                TableColumn<ConnectorInfo, String> column = createColumn(name, name);
                column.setCellValueFactory(param -> {
                    // Topics are joined the same way as sources, for example [t1, t2] becomes "t1,
                    // t2".
                    String topic = Joiner.on(", ").join(param.getValue().getTopics());
                    return new ReadOnlyStringWrapper(topic);
                });
                column.setCellFactory(new TableCellFactory<ConnectorInfo, String>()
                        .withText(String::valueOf));
                col = column;
                break;
            }
        }
        return col;
    }

}
