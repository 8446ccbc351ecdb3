/*
 * Builds the broker settings table columns, one for each BrokerSettingColumn.Column constant in
 * declaration order. The text columns read the name, value, source and formatted read-only flag
 * from each BrokerSetting row. The two action columns either open a web search for the setting
 * name or pass the row to the onEdit callback supplied by the caller.
 */
package com.brabevex.kafkio.gui.cluster.broker.tabs.settings.table;

import com.brabevex.common.javafx.gui.DialogService;
import com.brabevex.common.javafx.gui.controls.helpers.TableSupport;
import com.brabevex.common.javafx.gui.icon.IconSet;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.ksqldb.tabs.common.tableview.TableColumnHelper;
import com.brabevex.kafkio.gui.cluster.topic.settings.table.TopicColumnState;
import com.brabevex.kafkio.logic.kafka.pt.model.BrokerSetting;

import ui.cells.TableCellFactory;
import ui.cells.ValueFormat;
import ct.system.DesktopLauncher;
import ct.settings.SettingsModel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.scene.control.TableColumn;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class BrokerSettingTableColumns extends TableColumnHelper {
	
	private final AppContext appContext;
	private final SettingsModel settingsModel;

	private final Consumer<BrokerSetting> onEdit;

	public BrokerSettingTableColumns(AppContext appContext, SettingsModel settingsModel, Consumer<BrokerSetting> onEdit) {
		this.appContext = appContext;
		this.settingsModel = settingsModel;
		this.onEdit = onEdit;
	}

	public final List<TableColumn<BrokerSetting, ?>> createColumns() {
		final List<TableColumn<BrokerSetting, ?>> result = new ArrayList<>();
		
		// Iterating values() makes the column order follow the enum's declaration order, so
		// reordering the constants reorders the table.
		for (final BrokerSettingColumn.Column type : BrokerSettingColumn.Column.values()) {
			final BrokerSettingColumn state = new BrokerSettingColumn(type);

			// Stays null for any constant the switch does not handle, and such a constant is
			// skipped below instead of adding an empty column.
			TableColumn<BrokerSetting, ?> column = null;
			switch (state.getValue()) {
				case NAME:
					{
						final String colHeader = BrokerSettingColumn.Column.NAME.getDisplayName();
						// The header text is passed twice to createColumn, and both copies come
						// from the translated display name.
						final TableColumn<BrokerSetting, String> nameCol = createColumn(colHeader, colHeader);
						nameCol.setCellValueFactory(p -> new ReadOnlyStringWrapper(p.getValue().getName()));
						nameCol.setPrefWidth(60);
						nameCol.setCellFactory(
								new TableCellFactory<BrokerSetting, String>().withText(n -> String.valueOf(n)));
						column = nameCol;
						break;
					}
				case VALUE:
					{
						final String colHeader = BrokerSettingColumn.Column.VALUE.getDisplayName();
						final TableColumn<BrokerSetting, String> valueCol = createColumn(colHeader, colHeader);
						valueCol.setCellValueFactory(p -> new ReadOnlyStringWrapper(p.getValue().getValue()));
						valueCol.setCellFactory(
								new TableCellFactory<BrokerSetting, String>().withText(n -> String.valueOf(n)));
						column = valueCol;
						break;
					}
				case SOURCE:
					{
						final String colHeader = BrokerSettingColumn.Column.SOURCE.getDisplayName();
						final TableColumn<BrokerSetting, String> sourceCol = createColumn(colHeader, colHeader);
						// Shows the name() of the row's source rather than a separate display
						// label.
						sourceCol.setCellValueFactory(p -> new ReadOnlyStringWrapper(p.getValue().getSource().name()));
						sourceCol.setCellFactory(
								new TableCellFactory<BrokerSetting, String>().withText(n -> String.valueOf(n)));
						column = sourceCol;
						break;
					}
				case READ_ONLY:
					{
						final String colHeader = BrokerSettingColumn.Column.READ_ONLY.getDisplayName();
						final TableColumn<BrokerSetting, String> readOnlyCol = createColumn(colHeader, colHeader);
						readOnlyCol.setCellValueFactory(
								p -> new ReadOnlyStringWrapper(ValueFormat.formatBoolean(p.getValue().isReadOnly())));
						readOnlyCol.setCellFactory(
								new TableCellFactory<BrokerSetting, String>().withText(n -> String.valueOf(n)));
						column = readOnlyCol;
						break;
					}
				case SEARCH_ONLINE:
					{
						final IconSet searchIcon = IconSet.WWW;
						// The header text is taken from the topic column enum's search constant,
						// not from BrokerSettingColumn.
						final String colHeader = TopicColumnState.TopicColumn.SEARCH_ONLINE.getDisplayName();

						final TableColumn<BrokerSetting, BrokerSetting> searchOnlineCol = TableSupport.createActionColumn(
								"Search", searchIcon,
								(k, m) -> {
									final DesktopLauncher desktopLauncher = appContext.getDocument();
									final String url = "http://www.google.com/search?q=kafka broker " + k.getName();
									final DialogService dialogService = appContext.getDialogService();
									// The settings model is refreshed before the desktop launcher
									// opens the URL, and the dialog service is handed to the
									// launcher.
									appContext.getSettingsModel().refresh();
									desktopLauncher.openUrl(url, dialogService);
								}, null,
								20d, 50d);
						withHeader(colHeader, colHeader, searchOnlineCol);
						column = searchOnlineCol;
						break;
					}
				case EDIT:
					{
						final IconSet editIcon = IconSet.EDIT;
						final String colHeader = BrokerSettingColumn.Column.EDIT.getDisplayName();

						// The edit action forwards the row to onEdit. The read-only predicate is
						// passed in the slot where the search column passes null, matching the
						// context menu, which disables Edit for read-only rows.
						final TableColumn<BrokerSetting, BrokerSetting> editCol = TableSupport.createActionColumn(
								BrokerSettingColumn.Column.EDIT.getDisplayName(), editIcon,
								(k, m) -> onEdit.accept(k),
								BrokerSetting::isReadOnly,
								20d, 50d);
						withHeader(colHeader, colHeader, editCol);
						column = editCol;

						break;
					}
				default:
					break;
			}

			final TableColumn<BrokerSetting, ?> col = column;
			if (col != null) {
				result.add(col);
			}
		}
		return result;
	}
}
