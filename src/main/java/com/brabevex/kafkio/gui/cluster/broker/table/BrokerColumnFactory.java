/*
 * Builds the broker table's columns, with one switch case for each BrokerColumnType.Column
 * constant. Each case sets a styled header graphic and a cell value factory that reads the row's
 * broker or log-dir info into a read-only observable. It also sets a TableCellFactory that turns
 * that value into text. The two skew columns use an InfoLabel header whose explanation follows the
 * show-info setting in the AppSettings passed in; the other headers are plain Text with a tooltip
 * repeating the name. Raw casts bridge each typed column to the Number or Object observables the
 * wrappers produce.
 */
package com.brabevex.kafkio.gui.cluster.broker.table;

import com.brabevex.common.javafx.gui.controls.InfoLabel;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.common.util.FileSizeUtil;

import ct.broker.BrokerAndCluster;
import ui.cells.TableCellFactory;
import ui.cells.ValueFormat;
import ct.settings.AppSettings;

import java.util.Objects;
import java.util.function.Function;

import javafx.beans.property.ReadOnlyIntegerWrapper;
import javafx.beans.property.ReadOnlyLongWrapper;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableColumn.CellDataFeatures;
import javafx.scene.control.Tooltip;
import javafx.scene.text.Text;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class BrokerColumnFactory {

    /**
     * Application settings, read only for the general show-info switch on the skew headers.
     */
    private final AppSettings appContext;

    public BrokerColumnFactory(AppSettings appContext) {
        this.appContext = appContext;
    }

    /**
     * Returns the replica count as an integer observable; a null count is shown as 0 instead of
     * failing on unboxing.
     */
    private static ObservableValue<Number> intCellValue(CellDataFeatures<BrokerAndCluster, Number> param) {
        return new ReadOnlyIntegerWrapper(param.getValue().getBroker().getReplicaCount() == null ? 0 : param.getValue().getBroker().getReplicaCount());
    }

    /**
     * Creates the table column for the given column type.
     *
     * @param columnType the column type
     * @return the column, or null for an unhandled type
     */
    public final BrokerColumn<?> createColumn(BrokerColumnType columnType) {
        // Declared raw so each case can assign a column with a different value type. Every current
        // Column constant has a case, so none of them yields null.
        BrokerColumn column = null;
        switch (columnType.getValue()) {
            case BROKER_ID:
                column = new BrokerColumn<Long>(columnType);
                Text brokerIdText = new Text(BrokerColumnType.Column.BROKER_ID.getDisplayName());
                brokerIdText.getStyleClass().add("mainTable-header");

                Tooltip.install(brokerIdText, new Tooltip(BrokerColumnType.Column.BROKER_ID.getDisplayName()));
                column.setGraphic(brokerIdText);

                // The long broker id is boxed into a ReadOnlyLongWrapper and cast raw to fit the
                // column's declared value type.
                column.setCellValueFactory((cellData) -> {
                    final ObservableValue<Number> brokerIdWrap = new ReadOnlyLongWrapper(((CellDataFeatures<BrokerAndCluster, ?>) cellData).getValue().getBroker().getId());
                    return (ObservableValue) brokerIdWrap;
                });

                column.setCellFactory(new TableCellFactory<BrokerAndCluster, Long>().withText((e) -> String.valueOf(e)));

                break;
            case DISK_USAGE:
                column = new BrokerColumn<DiskUsage>(columnType);
                Text diskUsageText = new Text(BrokerColumnType.Column.DISK_USAGE.getDisplayName());
                diskUsageText.getStyleClass().add("mainTable-header");

                Tooltip.install(diskUsageText, new Tooltip(BrokerColumnType.Column.DISK_USAGE.getDisplayName()));

                // Shows the formatted byte size followed by, for example, " / 12 segments". If
                // either the size or the count is null, the cell reads N/A.
                Function<DiskUsage, String> textFormatter = diskUsage -> diskUsage.getSegmentSize() != null && diskUsage.getSegmentCount() != null
                        ? FileSizeUtil.formatBytes(diskUsage.getSegmentSize().longValue(), 2) + " / " + diskUsage.getSegmentCount() + " segments"
                        : "N/A";

                column.setGraphic(diskUsageText);

                // A new DiskUsage is built for each row from the log-dir size and count. Because
                // DiskUsage is Comparable, the column's default sort uses its compareTo.
                column.setCellValueFactory(cellData -> {
                    DiskUsage diskUsage = new DiskUsage(((CellDataFeatures<BrokerAndCluster, ?>) cellData).getValue().getLogDirInfo().getSegmentSize(), ((CellDataFeatures<BrokerAndCluster, ?>) cellData).getValue().getLogDirInfo().getSegmentCount());
                    return new ReadOnlyObjectWrapper<>(diskUsage);
                });

                column.setCellFactory(new TableCellFactory<BrokerAndCluster, DiskUsage>().withText(textFormatter));


                break;
            case REPLICAS_SKEW:

                column = new BrokerColumn<Float>(columnType);
                InfoLabel replicasSkewText = new InfoLabel(BrokerColumnType.Column.REPLICAS_SKEW.getDisplayName());
                // The explanation is passed through Localizer, and its display follows the general
                // show-info setting.
                replicasSkewText.setTextContentForInfoPopOver(Localizer.translate("Skew occurs when some partitions/replicas have significantly more messages or larger data volumes than others, leading to uneven processing loads and potential performance bottlenecks."));
                replicasSkewText.addShowInfoBoolean(this.appContext.getGeneral().showInfoProperty());

                replicasSkewText.getStyleClass().add("mainTable-header");
                column.setGraphic(replicasSkewText);

                column.setCellValueFactory((cellData) -> {
                    // ValueFormat turns the broker's skew value into the observable that
                    // formatNumber later renders as text.
                    final ObservableValue<Number> replicaSkew = ValueFormat.toObservable(((CellDataFeatures<BrokerAndCluster, ?>) cellData).getValue().getBroker().getReplicaSkew());
                    return (ObservableValue) replicaSkew;
                });

                column.setCellFactory(new TableCellFactory<BrokerAndCluster, Number>().withText(ValueFormat::formatNumber));
                break;
            case LEADERS:
                column = new BrokerColumn<Long>(columnType);
                Text leadersText = new Text(BrokerColumnType.Column.LEADERS.getDisplayName());
                leadersText.getStyleClass().add("mainTable-header");

                Tooltip.install(leadersText, new Tooltip(BrokerColumnType.Column.LEADERS.getDisplayName()));
                column.setGraphic(leadersText);

                column.setCellValueFactory((cellData) -> {
                    // A missing leader count shows as -1, which keeps it apart from a real 0. The
                    // value is narrowed to int before it is wrapped in a long property.
                    final ObservableValue<Number> leaderCount = new ReadOnlyLongWrapper(Objects.requireNonNullElse(((CellDataFeatures<BrokerAndCluster, ?>) cellData).getValue().getBroker().getLeaderCount(), -1).intValue());

                    return (ObservableValue) leaderCount;
                });
                column.setCellFactory(new TableCellFactory<BrokerAndCluster, Long>().withText((e) -> String.valueOf(e)));
                break;
            case LEADERS_SKEW:
                column = new BrokerColumn<Float>(columnType);
                InfoLabel leaderSkewText = new InfoLabel(BrokerColumnType.Column.LEADERS_SKEW.getDisplayName());
                leaderSkewText.setTextContentForInfoPopOver(Localizer.translate("Leader skew occurs when some brokers are assigned the leader role for many more partitions compared to others, causing those brokers to handle more read and write requests and potentially leading to uneven resource utilization and performance issues within the cluster."));
                leaderSkewText.addShowInfoBoolean(this.appContext.getGeneral().showInfoProperty());
                leaderSkewText.getStyleClass().add("mainTable-header");
                column.setGraphic(leaderSkewText);
                column.setCellValueFactory((cellData) -> {
                    final ObservableValue<Number> leaderSkew = ValueFormat.toObservable(((CellDataFeatures<BrokerAndCluster, ?>) cellData).getValue().getBroker().getLeaderSkew());
                    return (ObservableValue) leaderSkew;
                });
                column.setCellFactory(new TableCellFactory<BrokerAndCluster, Number>().withText(ValueFormat::formatNumber));
                break;
            case REPLICAS:
                column = new BrokerColumn<Long>(columnType);
                Text replicasText = new Text(BrokerColumnType.Column.REPLICAS.getDisplayName());
                replicasText.getStyleClass().add("mainTable-header");

                Tooltip.install(replicasText, new Tooltip(BrokerColumnType.Column.REPLICAS.getDisplayName()));
                column.setGraphic(replicasText);

                column.setCellValueFactory(cellData -> {
                    // Delegates to intCellValue; the double cast reconciles its Number type with
                    // the raw column's value type.
                    ObservableValue<Number> numReplicas = intCellValue((CellDataFeatures<BrokerAndCluster, Number>) cellData);
                    return (ObservableValue<Long>) (ObservableValue<? extends Number>) numReplicas;
                });
                column.setCellFactory(new TableCellFactory<BrokerAndCluster, Number>().withText((e) -> String.valueOf(e)));
                break;

            case HOST:
                column = new BrokerColumn<String>(columnType);
                Text hostText = new Text(BrokerColumnType.Column.HOST.getDisplayName());
                hostText.getStyleClass().add("mainTable-header");

                Tooltip.install(hostText, new Tooltip(BrokerColumnType.Column.HOST.getDisplayName()));
                column.setGraphic(hostText);

                column.setCellValueFactory((cellData) -> {
                    final ObservableValue<String> host = new ReadOnlyStringWrapper(((CellDataFeatures<BrokerAndCluster, ?>) cellData).getValue().getBroker().getHost());
                    return (ObservableValue) host;
                });
                column.setCellFactory(new TableCellFactory<BrokerAndCluster, String>().withText((e) -> String.valueOf(e)));
                break;
            case PORT:
                column = new BrokerColumn<String>(columnType);
                Text portText = new Text(BrokerColumnType.Column.PORT.getDisplayName());
                portText.getStyleClass().add("mainTable-header");

                Tooltip.install(portText, new Tooltip(BrokerColumnType.Column.PORT.getDisplayName()));
                column.setGraphic(portText);

                column.setCellValueFactory((cellData) -> {
                    // The port is read as a number, narrowed to int, and wrapped in a long
                    // property, then rendered with String.valueOf.
                    final ObservableValue<Number> leaderCount = new ReadOnlyLongWrapper(((CellDataFeatures<BrokerAndCluster, ?>) cellData).getValue().getBroker().getPort().intValue());

                    return (ObservableValue) leaderCount;
                });
                column.setCellFactory(new TableCellFactory<BrokerAndCluster, Long>().withText((e) -> String.valueOf(e)));
                break;
        }
        return column;
    }

}
