/*
 * Shows a cluster's ACL entries in a multi-selection table whose sorting drives the SortedList it
 * is given. The constructor stores the contexts and calls configure. configure adds one column per
 * Column constant through AclColumnFactory, binds sorting and installs a row factory. That row
 * factory calls buildContextMenu for each row to offer deletion and copy items.
 */
package com.brabevex.kafkio.gui.cluster.acl.table;

import com.brabevex.common.javafx.gui.controls.helpers.ContextMenuHelper;
import com.brabevex.common.javafx.gui.controls.table.CtTableView;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.AppIcons;
import com.brabevex.kafkio.gui.cluster.acl.table.AclColumnDefinition.Column;
import com.brabevex.kafkio.logic.kafka.pt.model.KafkaAclDTO;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ct.acl.DeleteAclAction;
import ui.cells.TableRowFactory;
import ct.menu.MenuAction;
import ct.menu.SummaryHelper;
import ct.menu.TextMenuEntry;
import ct.settings.TableSettings;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.input.ContextMenuEvent;

public class AclTable extends CtTableView<KafkaAclDTO> {

	/**
	 * Both contexts are handed to each DeleteAclAction the context menu creates.
	 */
	private final AppContext context;
	private final ClusterContext clusterContext;
	private final SortedList<KafkaAclDTO> sortedItems;

	public AclTable(	SortedList<KafkaAclDTO> sortedItems,
						AppContext context,
						ClusterContext clusterContext,
						TableSettings tableSettings) {
		// The table's display mode is read from the application's table settings held by the
		// context.
		super(CtTableView.ObservableOptions.newBuilder()
			.displayMode(context.getSettings().getTableSettings().getOptions())
			.build());

		this.context = context;
		this.clusterContext = clusterContext;
		this.sortedItems = sortedItems;

		configure(sortedItems);
	}

	@SuppressWarnings("unchecked")
	private void configure(SortedList<KafkaAclDTO> items) {
		ObservableList<TableColumn<KafkaAclDTO, ?>> tableColumns = getColumns();

		AclColumnFactory factory = new AclColumnFactory();

		List<AclTableColumn<?>> columns = new ArrayList<>();

		// Columns appear in the declaration order of Column, principal first and permission last.
		for (Column definition : Column.values()) {

			columns.add(AclColumnFactory.createColumn(new AclColumnDefinition(definition)));
		}

		tableColumns.addAll(columns);

		setColumnResizePolicy(CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN);

		// Clearing the sort order starts the table unsorted; binding the list's comparator to the
		// table's makes header clicks re-sort the items list, and the bound comparator can no
		// longer be set directly elsewhere.
		getSortOrder().clear();
		items.comparatorProperty().bind(comparatorProperty());
		// Multiple selection is what lets the context menu count several selected rows.
		getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		setItems(items);
		setPlaceholder(new Label("No ACLs to display; do you have access to retrieve the ACLs?"));

		setRowFactory(new TableRowFactory<KafkaAclDTO>()
            .setContextMenuFactory(this::buildContextMenu));
	}

	@SuppressWarnings("checkstyle:MagicNumber")
	private ContextMenu buildContextMenu(ContextMenuEvent event, KafkaAclDTO dto) {
		// Rows without an item, such as empty rows below the last entry, get no context menu.
		if (dto == null) {
			return null;
		}

		ContextMenu menu = new ContextMenu();
		SummaryHelper summaryHelper = new SummaryHelper(AppIcons.getInstance());

		ObservableList<KafkaAclDTO> selectedItems = getSelectionModel().getSelectedItems();

		MenuItem m;
		// With zero or one selected row the single-entry label is used; otherwise the label
		// carries the count, so three selected rows read as "Delete 3 ACL Entries".
		if (selectedItems.size() < 2) {
			m = summaryHelper.createItem("deleteAclEntry",
									MenuAction.ACL_DELETE_ENTRY,
									new DeleteAclAction(this, context, clusterContext));
		} else {
			m = summaryHelper.createItem("deleteAclEntries",
									new TextMenuEntry(Localizer.translate("Delete %0 ACL Entries", selectedItems.size())),
									new DeleteAclAction(this, context, clusterContext));
		}

		menu.getItems().addAll(m);
		menu.getStyleClass().add("context-menu");
		ContextMenuHelper.populateFromEvent(menu, event);

		ContextMenuHelper.addTableFullCopyItem(this, menu, "Copy Summary");
		ContextMenuHelper.addTableCopyItem(this, menu, "Copy All Summaries");

		return menu;
	}
}
