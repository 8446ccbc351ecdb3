/*
 * Creates one table column for a schema version column definition, switching on its enum value;
 * every call makes a fresh column. Data columns get a styled Text header with a tooltip of the
 * same text. Their cell value comes from the row's subject entry and is drawn by a shared cell
 * factory. The view and delete columns are action columns: view opens a schema window and delete
 * runs a delete task, and both use the table passed in as owner.
 */
package com.brabevex.kafkio.gui.cluster.schemaregistry.tabs.allversions.table;

import com.brabevex.common.javafx.gui.controls.helpers.TableSupport;
import com.brabevex.common.javafx.gui.icon.IconSet;
import com.brabevex.common.javafx.gui.icon.IconSpec;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.schemaregistry.popup.SchemaWindowView;
import com.brabevex.kafkio.gui.cluster.schemaregistry.table.SchemaColumnType;
import com.brabevex.kafkio.gui.cluster.schemaregistry.tabs.allversions.table.SchemaVersionColumnDef.SchemaVersionColumnType;
import com.brabevex.kafkio.logic.kafka.pt.model.SchemaSubjectDTO;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ui.cells.TableCellFactory;
import ui.cells.ValueFormat;
import ct.menu.MenuAction;
import ct.tasks.SchemaDeleteTask;

import javafx.beans.property.ReadOnlyLongWrapper;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.scene.control.TableColumn;
import javafx.scene.control.Tooltip;
import javafx.scene.text.Text;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class SchemaVersionColumnFactory {
    private final AppContext context;
    private final ClusterContext clusterContext;

    public SchemaVersionColumnFactory(final AppContext theContext, final ClusterContext clusterContext) {
        this.context = theContext;
        this.clusterContext = clusterContext;
    }

    /**
     * Returns a raw TableColumn because the value type differs per case (Number, String, Long),
     * letting the caller add every result to one column list.
     */
    public final TableColumn createColumn(final SchemaVersionColumnDef columnDef,
                                          final SchemaVersionsTable table) {
        TableColumn theColumn = null;
        switch (columnDef.getValue()) {
            case SCHEMA_ID -> {
                final TableColumn<SchemaSubjectDTO, Number> column = new SchemaVersionColumn<>(columnDef);
                // установка хэдера
                final Text colName = new Text(SchemaVersionColumnType.SCHEMA_ID.getDisplayName());
                colName.getStyleClass().add("mainTable-header");
                Tooltip.install(colName, new Tooltip(SchemaVersionColumnType.SCHEMA_ID.getDisplayName()));
                // Cells hold the entry's id, taken as an int and wrapped in a long property, and
                // render it with String.valueOf.
                column.setGraphic(colName);
                // собственно данные
                column.setCellValueFactory(
                        features -> new ReadOnlyLongWrapper(features.getValue().getId()
                                                                    .intValue())
                );
                //установка отображения
                column.setCellFactory(new TableCellFactory<SchemaSubjectDTO, Number>()
                                              .withText(String::valueOf));

                theColumn = column;
            }
            case TYPE -> {
                final TableColumn<SchemaSubjectDTO, String> column = new SchemaVersionColumn<>(columnDef);

                // установка хэдера
                final Text colName = new Text(SchemaVersionColumnType.TYPE.getDisplayName());
                colName.getStyleClass().add("mainTable-header");
                Tooltip.install(colName, new Tooltip(SchemaVersionColumnType.TYPE.getDisplayName()));
                column.setGraphic(colName);

                // собственно данные
                column.setCellValueFactory(features -> {
                    // A missing schema type is shown as the literal text "NULL"; otherwise the
                    // type's value string is shown.
                    var schemaType = features.getValue().getSchemaType();
                    return new ReadOnlyStringWrapper(schemaType == null ? "NULL" : schemaType.getValue());
                });
                //установка отображения
                column.setCellFactory(new TableCellFactory<SchemaSubjectDTO, String>()
                                              .withText(String::valueOf));

                theColumn = column;
            }

            case VERSION -> {
                final TableColumn<SchemaSubjectDTO, Long> column = new SchemaVersionColumn<>(columnDef);

                // установка хэдера
                final Text colName = new Text(SchemaVersionColumnType.VERSION.getDisplayName());
                colName.getStyleClass().add("mainTable-header");
                Tooltip.install(colName, new Tooltip(SchemaVersionColumnType.VERSION.getDisplayName()));
                // Cells hold the entry's version boxed as a Long and render it through
                // ValueFormat.formatObject instead of String.valueOf.
                column.setGraphic(colName);

                // собственно данные
                column.setCellValueFactory(
                        cust -> new ReadOnlyObjectWrapper<>(Long.valueOf(cust.getValue().getVersion())));

                //установка отображения
                column.setCellFactory(new TableCellFactory<SchemaSubjectDTO, Long>()
                                              .withText(ValueFormat::formatObject));

                theColumn = column;
            }

            case COMPATIBILITY -> {
                // The header text is taken from the subject table's compatibility constant, the
                // tooltip from this enum's; cells show the entry's compatibility level string as
                // is.
                final TableColumn<SchemaSubjectDTO, String> column = new SchemaVersionColumn<>(columnDef);

                // установка хэдера
                final Text colName =
                        new Text(SchemaColumnType.SchemaColumn.COMPATIBILITY.getDisplayName());
                colName.getStyleClass().add("mainTable-header");
                Tooltip.install(colName, new Tooltip(SchemaVersionColumnType.COMPATIBILITY.getDisplayName()));
                column.setGraphic(colName);

                // собственно данные
                column.setCellValueFactory(features ->
                                                   new ReadOnlyStringWrapper(
                                                           features.getValue().getCompatibilityLevel()));

                // установка отображения
                column.setCellFactory(new TableCellFactory<SchemaSubjectDTO, String>()
                                              .withText(String::valueOf));


                theColumn = column;
            }

            case VIEW -> {
                // Clicking the eye icon asks the application's window factory for a schema window
                // on that row's entry, owned by this table, and has the window manager show it.
                theColumn = TableSupport.<SchemaSubjectDTO>createActionColumn(
                        columnDef.getDisplayName(),
                        IconSet.EYE_OUTLINE,
                        (schema, tab) -> {
                            SchemaWindowView schemaWindow =
                                    context.getWindowFactory()
                                           .create(SchemaWindowView.class,
                                              context, clusterContext, schema)
                                           .owner(table);

                            context.getWindowManager()
                                   .show(schemaWindow);
                        },
                        null, 40d, 80d);
            }
            case DELETE -> {
                final var task = (MenuAction.SCHEMA_DELETE_VERSION);
                // The icon comes from the delete-version menu action, so column and menu look
                // alike. An action without an icon throws NoSuchElementException while the column
                // is being built, and an icon that is not an IconSpec fails the cast.
                IconSpec icon = (IconSpec) task.getIcon().orElseThrow();

                theColumn = TableSupport.<SchemaSubjectDTO>createActionColumn(
                        columnDef.getDisplayName(),
                        icon,
                        (schema, tab) -> {
                            // Each click builds a new delete task for that row's entry and
                            // version, with the table as owner, and executes it at once.
                            var command = new SchemaDeleteTask(table,
                                                context,
                                                clusterContext,
                                                schema,
                                                schema.getVersion());

                            command.setOwner(table);
                            command.execute();
                        },
                        null, 40d, 80d);
            }
            // All six enum constants have their own case, so this branch is not reached now; a
            // constant added without a case makes the method return null.
            default -> {

            }
        }
        return theColumn;
    }

}
