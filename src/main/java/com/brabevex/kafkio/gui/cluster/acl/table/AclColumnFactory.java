/*
 * Builds the JavaFX table column for one ACL column definition. createColumn picks a branch by the
 * wrapped Column constant. Each branch gives the column a styled header Text with a tooltip
 * repeating the localized name, and a value factory that reads one field of the row's KafkaAclDTO.
 * It also sets a cell factory that renders the value through String.valueOf.
 */
package com.brabevex.kafkio.gui.cluster.acl.table;

import ui.cells.TableCellFactory;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.scene.control.TableColumn;
import javafx.scene.control.Tooltip;
import javafx.scene.text.Text;

import org.slf4j.LoggerFactory;

import com.brabevex.kafkio.gui.cluster.acl.table.AclColumnDefinition.Column;
import com.brabevex.kafkio.logic.kafka.pt.model.KafkaAclDTO;

/** column factory */
public class AclColumnFactory {

	static {
		LoggerFactory.getLogger(AclColumnFactory.class);
	}

	/**
	 * The unchecked suppression covers the raw AclTableColumn and raw ReadOnlyObjectWrapper; each
	 * lambda casts its argument to CellDataFeatures of KafkaAclDTO to reach the row object through
	 * getValue.
	 */
	@SuppressWarnings("unchecked")
	public static AclTableColumn createColumn(AclColumnDefinition columnDefinition) {

		// Stays null only if the switch finds no matching case, so a Column constant without a
		// branch here comes back to the caller as null instead of a column.
		AclTableColumn column = null;

		switch (columnDefinition.getValue()) {
		case PRINCIPAL:
			column = new AclTableColumn(columnDefinition);
			// The header is a Text graphic rather than plain column text so it can carry the
			// mainTable-header style class and its own tooltip; the same three steps repeat in
			// every branch below.
			Text text = new Text(Column.PRINCIPAL.getDisplayName());
			text.getStyleClass().add("mainTable-header");
			Tooltip.install(text, new Tooltip(Column.PRINCIPAL.getDisplayName()));
			column.setGraphic(text);
			// Principal, resource name and host are wrapped as strings, while resource type,
			// pattern, operation and permission are wrapped as objects and turned into text only
			// by the cell factory.
			column.setCellValueFactory(p -> new ReadOnlyStringWrapper(((TableColumn.CellDataFeatures<KafkaAclDTO, ?>) p).getValue()
			                                                                                                           .getPrincipal()));
			column.setCellFactory(new TableCellFactory<>().withText(String::valueOf));
			break;
		case RESOURCE_TYPE:
			column = new AclTableColumn(columnDefinition);
			text = new Text(Column.RESOURCE_TYPE.getDisplayName());
			text.getStyleClass().add("mainTable-header");
			Tooltip.install(text, new Tooltip(Column.RESOURCE_TYPE.getDisplayName()));
			column.setGraphic(text);
			column.setCellValueFactory(p -> new ReadOnlyObjectWrapper(((TableColumn.CellDataFeatures<KafkaAclDTO, ?>) p).getValue().getResourceType()));
			column.setCellFactory(new TableCellFactory<>().withText(String::valueOf));
			break;
		case RESOURCE_NAME:
			column = new AclTableColumn(columnDefinition);
			text = new Text(Column.RESOURCE_NAME.getDisplayName());
			text.getStyleClass().add("mainTable-header");
			Tooltip.install(text, new Tooltip(Column.RESOURCE_NAME.getDisplayName()));
			column.setGraphic(text);
			column.setCellValueFactory(p -> new ReadOnlyStringWrapper(((TableColumn.CellDataFeatures<KafkaAclDTO, ?>) p).getValue()
			                                                                                                           .getResourceName()));
			column.setCellFactory(new TableCellFactory<>().withText(String::valueOf));
			break;
		case HOST:
			column = new AclTableColumn(columnDefinition);
			text = new Text(Column.HOST.getDisplayName());
			text.getStyleClass().add("mainTable-header");
			Tooltip.install(text, new Tooltip(Column.HOST.getDisplayName()));
			column.setGraphic(text);
			column.setCellValueFactory(p -> new ReadOnlyStringWrapper(((TableColumn.CellDataFeatures<KafkaAclDTO, ?>) p).getValue()
			                                                                                                           .getHost()));
			// This lambda does the same as the String::valueOf reference used in the other
			// branches.
			column.setCellFactory(new TableCellFactory<>().withText(value -> String.valueOf(value)));
			break;
		case PATTERN:
			column = new AclTableColumn(columnDefinition);
			text = new Text(Column.PATTERN.getDisplayName());
			text.getStyleClass().add("mainTable-header");
			Tooltip.install(text, new Tooltip(Column.PATTERN.getDisplayName()));
			column.setGraphic(text);
			// The pattern column shows the DTO's name pattern type.
			column.setCellValueFactory(p -> new ReadOnlyObjectWrapper(((TableColumn.CellDataFeatures<KafkaAclDTO, ?>) p).getValue()
			                                                                                                           .getNamePatternType()));
			column.setCellFactory(new TableCellFactory<>().withText(String::valueOf));
			break;

		case OPERATION:
			column = new AclTableColumn(columnDefinition);
			text = new Text(Column.OPERATION.getDisplayName());
			text.getStyleClass().add("mainTable-header");
			Tooltip.install(text, new Tooltip(Column.OPERATION.getDisplayName()));
			column.setGraphic(text);
			column.setCellValueFactory(p -> new ReadOnlyObjectWrapper(((TableColumn.CellDataFeatures<KafkaAclDTO, ?>) p).getValue()
			                                                                                                           .getOperation()));
			column.setCellFactory(new TableCellFactory<>().withText(String::valueOf));
			break;

		case PERMISSION:
			column = new AclTableColumn(columnDefinition);
			text = new Text(Column.PERMISSION.getDisplayName());
			text.getStyleClass().add("mainTable-header");
			Tooltip.install(text, new Tooltip(Column.PERMISSION.getDisplayName()));
			column.setGraphic(text);
			column.setCellValueFactory(p -> new ReadOnlyObjectWrapper(((TableColumn.CellDataFeatures<KafkaAclDTO, ?>) p).getValue()
			                                                                                                           .getPermission()));
			column.setCellFactory(new TableCellFactory<>().withText(String::valueOf));
			break;

		// Reached only by a Column constant that has no case above; none of the seven current
		// constants fall here.
		default:
		    break;
		}

		return column;
	}
}
