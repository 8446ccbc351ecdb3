/*
 * Creates the JavaFX column for each topic column type. It reads topic rows as DumpSettings and
 * wires in the cluster's favourite service, the display settings and the refresh action. The name
 * column shows a favourite star bound to the topic's favourite state. The message-count column
 * shows short counts, sorts by count and breaks ties by name. The refresh column runs a refresh
 * for its row.
 */
package com.brabevex.kafkio.gui.cluster.topic;

import com.brabevex.common.javafx.gui.controls.InfoLabel;
import com.brabevex.common.javafx.gui.controls.helpers.TableSupport;
import com.brabevex.common.javafx.gui.controls.startoggle.StarToggle;
import com.brabevex.common.util.TextUtils;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.topic.actions.RefreshTopicAction;
import com.brabevex.kafkio.gui.common.CellValue;
import com.brabevex.kafkio.gui.common.DisplayNamed;
import com.brabevex.kafkio.gui.icon.IconLoader;
import com.brabevex.kafkio.logic.kafka.pt.model.DumpSettings;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ui.cells.TableCellFactory;
import ct.settings.AppSettings;
import ct.stats.MessageCounter;

import java.util.Comparator;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.event.Event;
import javafx.scene.control.TableColumn;
import javafx.scene.control.Tooltip;
import javafx.scene.text.Text;

import org.controlsfx.control.PopOver;
import org.slf4j.LoggerFactory;

public class TopicColumnFactory {

    private final ClusterContext context;
    private final AppContext app;
    private final AppSettings settings;

    public TopicColumnFactory(ClusterContext context, AppContext app) {
        this.context = context;
        this.app = app;
        this.settings = app.getAppSettings();
    }

    @SuppressWarnings("unchecked")
    public final TableColumn createColumn(TopicColumn topicColumn, TopicListTable table) {
        TableColumn column = null;
        switch (topicColumn.getValue()) {
            case TOPIC_NAME -> {
                column = new TableColumn();
                Text text = new Text(TopicColumn.ColumnType.TOPIC_NAME.getDisplayName());
                text.getStyleClass().add("mainTable-header");
                Tooltip.install(text, new Tooltip(TopicColumn.ColumnType.TOPIC_NAME.getDisplayName()));
                column.setGraphic(text);

                // The cell value is the topic name, and the star graphic below receives that same
                // name.
                column.setCellValueFactory(features -> new ReadOnlyStringWrapper(((DumpSettings) ((TableColumn.CellDataFeatures) features).getValue()).getName()));

                column.setPrefWidth(240);
                column.setCellFactory(new TableCellFactory<>()
                        .withText(String::valueOf)
                        .withGraphic(topicName -> {
                            StarToggle starToggle = new StarToggle();
                            starToggle.setPrefWidth(18);
                            starToggle.setPrefHeight(18);
                            // Consuming context-menu requests on the star stops them from bubbling
                            // up to the row, so right-clicking the star does not open the row's
                            // menu.
                            starToggle.setOnContextMenuRequested(Event::consume);
                            starToggle.setStarOnTooltipText("It's a favourite!");
                            starToggle.setStarOffTooltipText("Add to favourites");

                            // The bidirectional binding means clicking the star updates the
                            // favourite service, and changes in the service update the star.
                            BooleanProperty property = context.getTopicFavouriteService().getFavouriteProperty((String) topicName, true);
                            starToggle.onProperty().bindBidirectional(property);

                            return starToggle;
                        }));
                column.setSortable(true);
            }
            case MESSAGE_COUNT -> {
                column = new TableColumn();
                InfoLabel headerLbl = new InfoLabel(TopicColumn.ColumnType.MESSAGE_COUNT.getDisplayName());
                headerLbl.setArrowLocation(PopOver.ArrowLocation.RIGHT_TOP);
                headerLbl.setTextContentForInfoPopOver("Total number of messages written to this topic, based on the difference between earliest and latest offsets. The actual number of messages still retained and available is likely lower due to retention settings.");
                headerLbl.addShowInfoBoolean(settings.getDisplaySettings().showFieldInfoProperty());
                headerLbl.getStyleClass().add("mainTable-header");
                column.setGraphic(headerLbl);
                column.setCellValueFactory(features -> {
                    // The count is the total from MessageCounter over the per-partition counts. It
                    // is wrapped with its row so the comparator can reach the topic name.
                    long count = MessageCounter.count(((DumpSettings) ((TableColumn.CellDataFeatures) features).getValue()).getMessageCounts().values());
                    return new ReadOnlyObjectWrapper(new CellValue((DumpSettings) ((TableColumn.CellDataFeatures) features).getValue(), count));
                });
                column.setPrefWidth(90);
                column.setMaxWidth(260);

                // The cell shows a shortened number, while the tooltip shows the full formatted
                // count.
                column.setCellFactory(new TableCellFactory<>()
                        .withText(cell -> TextUtils.formatShortNumber(((Number) ((CellValue) cell).getCount()).longValue()))
                        .withTooltip(cell -> TextUtils.formatNumber((Number) ((CellValue) cell).getCount())));
                column.setSortable(true);
                // A copy is needed because column is reassigned in the switch and cannot be
                // captured by the lambda.
                TableColumn column1 = column;

                // Sorting is by count first. Equal counts fall back to ascending topic name only
                // when no other column drives the sort; otherwise they compare as equal. For
                // example, "b" and "a" with 5 messages each sort as "a", "b" when this is the only
                // sort column.
                column.setComparator(
                        Comparator.comparingLong(cell -> ((Number) ((CellValue) cell).getCount()).longValue())
                                .thenComparing((cell1, cell2) -> {
                                    return !DisplayNamed.isSortedByOtherColumn(table, column1) ? ((DumpSettings) ((CellValue) cell1).getItem()).getName().compareTo(((DumpSettings) ((CellValue) cell2).getItem()).getName()) : 0;
                                }));
            }

            case REFRESH -> {
                // The action column is 30 by 30 and uses the refresh icon. Clicking runs a
                // RefreshTopicAction for that row's topic.
                column = TableSupport.createActionColumn(topicColumn.getDisplayName(),
                        IconLoader.AppIcon.REFRESH,
                        (item, view) -> {
                            new RefreshTopicAction(table, app, context, (DumpSettings) item).execute();
                        },
                        null, 30, 30);
            }
        }
        return column;
    }

    static {
        LoggerFactory.getLogger(TopicColumnFactory.class);
    }
}
