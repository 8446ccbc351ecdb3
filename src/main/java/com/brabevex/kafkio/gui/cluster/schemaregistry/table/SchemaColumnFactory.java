/*
 * Builds the columns of the schema registry table from a column type. Each data column gets a
 * header Text with a tooltip and a cell value factory that wraps the row DTO and one field in a
 * CellValue. It also gets a text cell factory and a comparator that sorts by that value and then
 * by subject. The refresh column is instead an action column that runs a SchemaRefreshTask for its
 * row's subject. The held services and cluster context are passed only to that task.
 */
package com.brabevex.kafkio.gui.cluster.schemaregistry.table;

import com.brabevex.common.javafx.gui.controls.helpers.TableSupport;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.common.CellValue;
import com.brabevex.kafkio.gui.common.DisplayNamed;
import com.brabevex.kafkio.gui.icon.IconLoader;
import com.brabevex.kafkio.logic.kafka.pt.model.SchemaSubjectDTO;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ui.cells.TableCellFactory;
import ui.cells.ValueFormat;
import ct.tasks.SchemaRefreshTask;

import java.util.Comparator;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.scene.control.TableColumn;
import javafx.scene.control.Tooltip;
import javafx.scene.text.Text;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class SchemaColumnFactory {
    private final AppContext services;
    private final ClusterContext clusterContext;


    /**
     * The switch expression covers all six SchemaColumn constants with no default, so a new
     * constant needs a new case here or the code will not compile.
     */
    public final TableColumn createColumn(SchemaColumnType columnType, SchemasTable schemasTable) {
        return (switch (columnType.getColumn()) {
            case SUBJECT -> {
                SchemaTableColumn<CellValue<SchemaSubjectDTO, String>> tc = new SchemaTableColumn<>(columnType);

                var name = new Text(SchemaColumnType.SchemaColumn.SUBJECT.getDisplayName());
                name.getStyleClass().add("mainTable-header");
                Tooltip.install(name, new Tooltip(SchemaColumnType.SchemaColumn.SUBJECT.getDisplayName()));
                tc.setGraphic(name);

                // The row is kept in the CellValue so the tie-break comparator can reach the
                // subject name.
                tc.setCellValueFactory((features) -> {
                    return new ReadOnlyObjectWrapper(new CellValue<>(features.getValue(), features.getValue().getSubject()));
                });
                tc.setCellFactory(new TableCellFactory<SchemaSubjectDTO, CellValue<SchemaSubjectDTO, String>>().withText(CellValue::getValue));
                tc.setComparator(sortComparator(
                        schemasTable,
                        tc,
                        Comparator.<CellValue<SchemaSubjectDTO, String>, String>comparing(CellValue::getValue)
                ));
                yield tc;
            }
            case SCHEMA_ID -> {
                SchemaTableColumn<CellValue<SchemaSubjectDTO, Integer>> tc = new SchemaTableColumn<>(columnType);

                var name = new Text(SchemaColumnType.SchemaColumn.SCHEMA_ID.getDisplayName());
                name.getStyleClass().add("mainTable-header");
                Tooltip.install(name, new Tooltip(SchemaColumnType.SchemaColumn.SCHEMA_ID.getDisplayName()));
                tc.setGraphic(name);

                tc.setCellValueFactory((features) -> {
                    return new ReadOnlyObjectWrapper(new CellValue<>(features.getValue(), features.getValue().getId()));
                });
                // A null id is shown as the text "null".
                tc.setCellFactory(new TableCellFactory<SchemaSubjectDTO, CellValue<SchemaSubjectDTO, Integer>>().withText(cell -> String.valueOf((Object) cell.getValue())));
                tc.setComparator(sortComparator(
                        schemasTable,
                        tc,
                        Comparator.comparingInt(cell -> ((Number) cell.getValue()).intValue())
                ));
                yield tc;
            }
            case VERSION -> {
                SchemaTableColumn<CellValue<SchemaSubjectDTO, Number>> tc = new SchemaTableColumn<>(columnType);

                var name = new Text(SchemaColumnType.SchemaColumn.VERSION.getDisplayName());
                name.getStyleClass().add("mainTable-header");
                Tooltip.install(name, new Tooltip(SchemaColumnType.SchemaColumn.VERSION.getDisplayName()));
                tc.setGraphic(name);

                    // The version string is parsed to a number so sorting is numeric: "10" sorts
                    // after "9", whereas string order would put it first.
                    tc.setCellValueFactory((features) -> {
                    return new ReadOnlyObjectWrapper(new CellValue<>(features.getValue(),
                            (Number) ValueFormat.parseIntObservable(features.getValue().getVersion()).getValue()
                    ));
                });
                tc.setCellFactory(new TableCellFactory<SchemaSubjectDTO, CellValue<SchemaSubjectDTO, Number>>().withText(cell -> {
                    // The parsed number is turned back into text with ValueFormat's number format.
                    return ValueFormat.formatNumber(cell.getValue());
                }));
                tc.setComparator(sortComparator(
                        schemasTable,
                        tc,
                        Comparator.comparingInt(cell -> ((Number) cell.getValue()).intValue())
                ));
                yield tc;
            }
            case TYPE -> {
                SchemaTableColumn<CellValue<SchemaSubjectDTO, String>> tc = new SchemaTableColumn<>(columnType);

                var name = new Text(SchemaColumnType.SchemaColumn.TYPE.getDisplayName());
                name.getStyleClass().add("mainTable-header");
                Tooltip.install(name, new Tooltip(SchemaColumnType.SchemaColumn.TYPE.getDisplayName()));
                tc.setGraphic(name);

                tc.setCellValueFactory((features) -> {
                    return new ReadOnlyObjectWrapper(new CellValue<>(
                            features.getValue(),
                            features.getValue().getSchemaType() == null ? "NULL" : features.getValue().getSchemaType().getValue()
                    ));
                });
                tc.setCellFactory(new TableCellFactory<SchemaSubjectDTO, CellValue<SchemaSubjectDTO, String>>().withText(CellValue::getValue));
                tc.setComparator(sortComparator(
                        schemasTable,
                        tc,
                        Comparator.<CellValue<SchemaSubjectDTO, String>, String>comparing(CellValue::getValue)
                ));
                yield tc;
            }
            case COMPATIBILITY -> {
                SchemaTableColumn<CellValue<SchemaSubjectDTO, String>> tc = new SchemaTableColumn<>(columnType);

                var name = new Text(SchemaColumnType.SchemaColumn.COMPATIBILITY.getDisplayName());
                name.getStyleClass().add("mainTable-header");
                Tooltip.install(name, new Tooltip(SchemaColumnType.SchemaColumn.COMPATIBILITY.getDisplayName()));
                tc.setGraphic(name);

                tc.setCellValueFactory((features) -> {
                    return new ReadOnlyObjectWrapper(new CellValue<>(
                            features.getValue(),
                            features.getValue().getCompatibilityLevel()
                    ));
                });
                tc.setCellFactory(new TableCellFactory<SchemaSubjectDTO, CellValue<SchemaSubjectDTO, String>>().withText(CellValue::getValue));
                tc.setComparator(sortComparator(
                        schemasTable,
                        tc,
                        Comparator.<CellValue<SchemaSubjectDTO, String>, String>comparing(CellValue::getValue)
                ));
                yield tc;
            }
            case REFRESH -> {
                // Clicking the action runs a SchemaRefreshTask for that row's subject on this
                // cluster and passes the table to the task.
                TableColumn<SchemaSubjectDTO, ?> tc = TableSupport.<SchemaSubjectDTO>createActionColumn(
                        columnType.getTitle(),
                        IconLoader.AppIcon.REFRESH,
                        (dto, tableView) -> new SchemaRefreshTask(schemasTable, services, clusterContext, dto.getSubject()).execute(),
                        null,
                        40.0,
                        80.0
                );
                yield tc;
            }
        });
    }

    // Sorts by the column value, then by subject unless another column drives the sort
    private static Comparator sortComparator(
            SchemasTable schemasTable,
            SchemaTableColumn column,
            Comparator<? extends CellValue<SchemaSubjectDTO, ?>> valueComparator) {
        // Tie-break only: if another column drives the sort it reports equal; otherwise, for two
        // rows both at version 3 with subjects "a" and "b", "a" comes first.
        Comparator<CellValue<SchemaSubjectDTO, ?>> comparator = (c1, c2) -> {
            if (DisplayNamed.isSortedByOtherColumn(schemasTable, column)) {
                return 0;
            }
            return c1.getRow().getSubject().compareTo(c2.getRow().getSubject());
        };
        // thenComparing consults the subject tie-break only when the column values compare equal.
        return valueComparator.thenComparing(comparator);
    }
}
