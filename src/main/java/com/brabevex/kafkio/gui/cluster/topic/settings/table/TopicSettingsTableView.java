/*
 * Presents the topic settings list as a filterable, refreshable table pane. The base class
 * receives the items and the user's table preferences, and this subclass supplies the columns, a
 * per-row context menu, the text the filter box matches, the placeholder and labels. Editing from
 * either the row menu or the Edit column goes to the same edit callback. A refresh asks the
 * settings controller to reload.
 */
package com.brabevex.kafkio.gui.cluster.topic.settings.table;

import com.brabevex.common.javafx.gui.controls.helpers.ContextMenuHelper;
import com.brabevex.common.javafx.gui.controls.table.FilterableTablePaneBase;
import com.brabevex.common.javafx.gui.icon.IconSet;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.logic.kafka.pt.model.TopicSetting;

import app.topic.SettingsController;

import java.util.function.Consumer;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableView;
import javafx.scene.input.ContextMenuEvent;

public class TopicSettingsTableView extends FilterableTablePaneBase<TopicSetting> {

    private final AppContext context;
    private final Consumer<TopicSetting> editHandler;
    private final ObservableList<TopicSetting> topics;
    private final SettingsController settingsController;

    public TopicSettingsTableView(AppContext context,
                                  ObservableList<TopicSetting> items,
                                  Consumer<TopicSetting> editHandler,
                                  SettingsController settingsController) {
        super(items, context.getServices().getPreferences().getTablePreferences());
        this.context = context;
        this.editHandler = editHandler;
        this.topics = items;
        this.settingsController = settingsController;
        // Runs last so that context and editHandler, which configureTable reads, are already
        // assigned if initialization invokes the overridden hooks.
        super.initialize();
    }

    @Override
    protected String getSearchText(TopicSetting item) {
        // Name and value are joined without a separator: for name retention.ms and value 604800000
        // the filter sees retention.ms604800000, so a term may match across the seam.
        return item.getName() + item.getValue();
    }

    @Override
    protected void configureTable(TableView<TopicSetting> table) {
        TopicSettingsColumns tc = new TopicSettingsColumns(context, context.getServices(), editHandler);
        table.getColumns().addAll(tc.createColumns());
    }

    @Override
    protected ContextMenu createRowContextMenu(TableView<TopicSetting> table,
                                               ContextMenuEvent event,
                                               TopicSetting item) {
        ContextMenu contextMenu = new ContextMenu();
        MenuItem edit = new MenuItem("Edit");
        edit.setGraphic(IconSet.EDIT.getGraphicNode());
        // Acts on the table's selected item at click time, not on the item passed to this method.
        edit.setOnAction(actionEvent -> notifyEdit(table.getSelectionModel().getSelectedItem()));
        // Disabled for an empty row (null item) and for read-only settings, matching the Edit
        // column's predicate.
        edit.setDisable(item == null || item.isReadOnly());
        contextMenu.getItems().add(edit);

        contextMenu.getStyleClass().add("context-menu");
        ContextMenuHelper.populateFromEvent(contextMenu, event);
        ContextMenuHelper.addTableFullCopyItem(table, contextMenu, "Copy Summary");
        ContextMenuHelper.addTableCopyItem(table, contextMenu, "Copy All Summaries");

        return contextMenu;
    }

    private void notifyEdit(TopicSetting topic) {
        editHandler.accept(topic);
    }

    @Override
    protected Node createPlaceholder() {
        return new Label("No topic settings (maybe due to permissions)...");
    }

    @Override
    protected void loadData() {
        settingsController.reload();
    }

    @Override
    protected boolean isRefreshable() {
        return true;
    }

    @Override
    protected String getSearchPromptText() {
        return "Filter settings...";
    }

    @Override
    protected String getResultsLabel() {
        return "Settings";
    }
}
