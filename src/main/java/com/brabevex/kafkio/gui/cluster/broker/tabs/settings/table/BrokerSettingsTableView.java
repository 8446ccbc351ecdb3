/*
 * Provides a filterable table pane that lists broker settings from an observable list supplied by
 * the caller. Its columns come from BrokerSettingTableColumns, and editing is handed to the onEdit
 * callback from both the edit column and the row context menu. loadData does nothing and refresh
 * is turned off, so the list's contents are managed by the caller.
 */
package com.brabevex.kafkio.gui.cluster.broker.tabs.settings.table;

import com.brabevex.common.javafx.gui.controls.helpers.ContextMenuHelper;
import com.brabevex.common.javafx.gui.controls.table.FilterableTablePaneBase;
import com.brabevex.common.javafx.gui.icon.IconSet;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.logic.kafka.pt.model.BrokerSetting;

import java.util.function.Consumer;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableView;
import javafx.scene.input.ContextMenuEvent;

public class BrokerSettingsTableView extends FilterableTablePaneBase<BrokerSetting> {

	private final AppContext appContext;
	private final Consumer<BrokerSetting> onEdit;

	public BrokerSettingsTableView(AppContext appContext, ObservableList<BrokerSetting> items, Consumer<BrokerSetting> onEdit) {
		super(items, appContext.getSettingsModel().getTableState().getColumnLayout());
		this.appContext = appContext;
		this.onEdit = onEdit;
		// Runs only after both fields are assigned, since configureTable reads them.
		super.initialize();
	}

	@Override
	protected String getSearchText(BrokerSetting row) {
		// Joins name and value without a separator, so name "a.b" with value "1" gives the search
		// text "a.b1".
		return row.getName() + row.getValue();
	}

	@Override
	protected void configureTable(final TableView<BrokerSetting> table) {
		table.getColumns().addAll(new BrokerSettingTableColumns(appContext, appContext.getSettingsModel(), onEdit).createColumns());
	}
	
	@Override
	protected ContextMenu createRowContextMenu(TableView<BrokerSetting> table, ContextMenuEvent event,
			BrokerSetting selected) {
		final ContextMenu cm = new ContextMenu();
		final MenuItem item;
		
		item = new MenuItem("Edit");
		item.setGraphic(IconSet.EDIT.getGraphicNode());
		// The action reads the table's selection at click time rather than the selected argument.
		item.setOnAction(evt -> editSetting(table.getSelectionModel().getSelectedItem()));
		// Disabled when no row is selected or when the row is read-only.
		item.setDisable(selected == null || selected.isReadOnly());
		cm.getItems().add(item);
		// The separator goes in before the entries taken from the event are merged in, and the two
		// copy items follow after them.
		ContextMenuHelper.addSeparatorIfNeeded(cm);
		ContextMenuHelper.populateFromEvent(cm, event);
		
		ContextMenuHelper.addTableFullCopyItem(table, cm, "Copy Summary");
		ContextMenuHelper.addTableCopyItem(table, cm, "Copy All Summaries");
		return cm;
	}
	
	private void editSetting(BrokerSetting selected) {
		onEdit.accept(selected);
	}

	@Override
	protected Node createPlaceholder() {
		return new Label("No broker settings (maybe due to permissions)...");
	}

	@Override
	protected void loadData() {
		
	}
	
	@Override
	protected boolean isRefreshable() {
		return false;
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
