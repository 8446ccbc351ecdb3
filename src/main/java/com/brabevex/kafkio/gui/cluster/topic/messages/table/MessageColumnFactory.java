/*
 * Builds one configured table column for a MessageColumnState, choosing the cell value extraction,
 * width limits, header graphic and cell text format by the state's column kind. Each column reads
 * its value from the RecordEntry held by the row's MessageRow. Every column except time binds its
 * sortable flag to the BooleanBinding given at construction. The time column also puts a time zone
 * picker in its header. The chosen zone lives in a static property shared by every factory, and
 * changing it refreshes the table so timestamps are converted again.
 */
package com.brabevex.kafkio.gui.cluster.topic.messages.table;

import com.brabevex.common.javafx.gui.DialogService;
import com.brabevex.common.javafx.gui.MaskedTaskRegistry;
import com.brabevex.common.javafx.gui.controls.InfoFieldBase;
import com.brabevex.common.javafx.gui.controls.InfoLabel;
import com.brabevex.common.javafx.gui.util.TaskRunner;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.common.util.FileSizeUtil;
import com.brabevex.kafkio.gui.cluster.topic.RecordDetails;
import com.brabevex.kafkio.logic.kafka.pt.model.RecordEntry;
import com.brabevex.kafkio.logic.kafka.pt.model.TopicMessageDTO;

import ct.cluster.ClusterModel;
import ui.cells.TableCellFactory;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Objects;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyLongWrapper;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.TableColumn;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageColumnFactory
{
	/**
	 * Zone used to convert record timestamps. It is static, so all factories and tables share it.
	 * It stays null until the first time column is created, which seeds it with the system zone.
	 */
	private static final ObjectProperty<TimeZoneOption> selectedTimezone = new SimpleObjectProperty<>();
	private static final Logger LOGGER = LoggerFactory.getLogger(MessageColumnFactory.class);
	private final BooleanBinding sortable;
	private final ClusterModel model;
	private final DialogService dialogService;
	private final MaskedTaskRegistry taskRegistry;
	private final TaskRunner taskRunner;
	private final int columnCount;


	/**
	 * Only the model is checked for null; the other collaborators are stored as given.
	 */
	public MessageColumnFactory(BooleanBinding sortable, ClusterModel model, DialogService dialogService, MaskedTaskRegistry taskRegistry,
								TaskRunner taskRunner) {
		this.sortable = sortable;
		this.model = Objects.requireNonNull( model);
		this.dialogService = dialogService;
		this.taskRegistry = taskRegistry;
		this.taskRunner = taskRunner;
		this.columnCount = MessageColumnState.MessageColumn.values().length;
	}


	/**
	 * Returns null when the column kind has no case below. The table argument is used only by the
	 * time column, whose zone picker calls its refresh.
	 */
	public final TopicColumn<?> createColumn(MessageColumnState columnState, TopicMessageTable table) {
		TopicColumn<?> result = null;

		switch(columnState.getColumn())
		{

			case VALUE:

				TopicColumn<String> valueColumn = new TopicColumn<>( columnState);
				// The header is a styled Text node with a tooltip that repeats the display name.
				Text vhead;
				(vhead = new Text( MessageColumnState.MessageColumn.VALUE.getDisplayName())).getStyleClass().add("mainTable-header");
				Tooltip.install(vhead, new Tooltip( MessageColumnState.MessageColumn.VALUE.getDisplayName()));
				valueColumn.setGraphic( vhead);
				// The value text comes from RecordDetails each time a cell asks for its value, so
				// the column shows whatever text form RecordDetails produces for the entry.
				valueColumn.setCellValueFactory(f -> {
					RecordEntry message = f.getValue().getMessage();
					RecordDetails details = RecordDetails.of( message);
					return new ReadOnlyObjectWrapper<>( details.valueText());
				});
				valueColumn.setMinWidth(80D);
				valueColumn.setCellFactory(new TableCellFactory<MessageRow,String>().withText(s -> s));
				valueColumn.sortableProperty().bind( this.sortable);
				result = valueColumn;
				break;

			case OFFSET:
				TopicColumn<Number> offsetColumn = new TopicColumn<>( columnState);
				Text ohead;
				( ohead = new Text( MessageColumnState.MessageColumn.OFFSET.getDisplayName())).getStyleClass().add("mainTable-header");
				Tooltip.install( ohead, new Tooltip( MessageColumnState.MessageColumn.OFFSET.getDisplayName()));
				offsetColumn.setGraphic( ohead);
				// The offset is wrapped as a long property, so the column compares rows by number
				// and not as text.
				offsetColumn.setCellValueFactory(f -> {
					RecordEntry message = f.getValue().getMessage();
					TopicMessageDTO tm = message.getTopicMessage();
					long offset = tm.getOffset().longValue();
					return new ReadOnlyLongWrapper( offset);
				});
				offsetColumn.setMinWidth(60D);
				offsetColumn.setPrefWidth(80D);
				offsetColumn.setMaxWidth(140D);
				offsetColumn.setCellFactory(new TableCellFactory<MessageRow,Number>().withText(offset -> String.valueOf( offset)));
				offsetColumn.sortableProperty().bind( this.sortable);
				result = offsetColumn;
				break;

			case KEY:

				TopicColumn<String> keyColumn = new TopicColumn<>( columnState);
				Text khead;
				( khead = new Text( MessageColumnState.MessageColumn.KEY.getDisplayName())).getStyleClass().add("mainTable-header");
				Tooltip.install( khead, new Tooltip( MessageColumnState.MessageColumn.KEY.getDisplayName()));
				keyColumn.setGraphic( khead);
				keyColumn.setCellValueFactory(f -> {
					RecordEntry message = f.getValue().getMessage();
					RecordDetails details = RecordDetails.of( message);
					return new ReadOnlyStringWrapper( details.keyText());
				});
				keyColumn.setCellFactory(new TableCellFactory<MessageRow,String>().withText(String::valueOf));
				keyColumn.sortableProperty().bind( this.sortable);
				keyColumn.setMinWidth(80D);
				keyColumn.setPrefWidth(120D);
				keyColumn.setMaxWidth(300D);
				result = keyColumn;
				break;

			case PARTITION:
				TopicColumn<Number> partColumn = new TopicColumn<>( columnState);
				Text phead;
				(phead = new Text( MessageColumnState.MessageColumn.PARTITION.getDisplayName())).getStyleClass().add("mainTable-header");
				Tooltip.install(phead, new Tooltip( MessageColumnState.MessageColumn.PARTITION.getDisplayName()));
				partColumn.setGraphic( phead);
				partColumn.setCellValueFactory(f -> {
					RecordEntry message = f.getValue().getMessage();
					TopicMessageDTO tm = message.getTopicMessage();
					// The partition is read as an int but wrapped in a long property, so this
					// column holds Long values like the offset column.
					int part = tm.getPartition().intValue();
					return new ReadOnlyLongWrapper( part);
				});
				partColumn.setMinWidth(60D);
				partColumn.setPrefWidth(80D);
				partColumn.setMaxWidth(140D);
				partColumn.setCellFactory(new TableCellFactory<MessageRow,Number>().withText(String::valueOf));
				partColumn.sortableProperty().bind( this.sortable);
				result = partColumn;
				break;

			case TIME_DATE:
				TopicColumn<ZonedDateTime> timeColumn = new TopicColumn<>( columnState);
				Text thead;
				(thead = new Text( MessageColumnState.MessageColumn.TIME_DATE.getDisplayName())).getStyleClass().add("mainTable-header");
				Tooltip.install( thead, new Tooltip( MessageColumnState.MessageColumn.TIME_DATE.getDisplayName()));
				HBox timeHeader;
				(timeHeader = new HBox(5D)).setAlignment(Pos.CENTER_LEFT);
				TimeZoneOption additionalZone = null;
				TimezoneComboBox box;
				TimeZoneOption zone;
				// The system zone is looked up among the predefined options. If none has its id,
				// an extra option is built for it, and it is later added as the first item in the
				// picker.
				ZoneId systemZone = ZoneId.systemDefault();
				if( (zone = TimeZoneOption.findByZoneId( systemZone.getId())) == null)
				{
					zone = additionalZone = new TimeZoneOption( "\uD83D\uDD64", systemZone.getId());
				}

				// Only the first time column seeds the shared zone; later columns keep whatever
				// zone was already chosen.
				if( selectedTimezone.get() == null)
				{
					selectedTimezone.set( zone);
				}

				(box = new TimezoneComboBox()).setId("messagesTimezoneCombo");
				// This is added before the default zones, so the extra system option comes first
				// in the list.
				if( additionalZone != null) {
					box.addSupportedTimezone(additionalZone);
				}

				box.addDefaultSupportedTimezones();
				// Selection uses a new TimezoneItem, which matches a list entry through
				// TimezoneItem.equals on zone and kind.
				if( selectedTimezone.get() != null)
				{
					TimezoneComboBox.TimezoneItem selectedItem = new TimezoneComboBox.TimezoneItem( selectedTimezone.get());
					box.getSelectionModel().select(selectedItem);
				}
				else box.getSelectionModel().selectFirst();
				// Separator items are ignored. A real choice updates the shared zone and refreshes
				// the table, so visible cells run the value factory again with the new zone.
				box.setOnAction(event -> {
					TimezoneComboBox.TimezoneItem item = box.getValue();
					if( item != null && !item.isSeparator())
					{
						selectedTimezone.set( item.getTimezone());
						table.refresh();
					}
				});
				timeHeader.getChildren().addAll(thead, box);
				timeColumn.setGraphic(timeHeader);
				// Converts the record timestamp to an Instant and then into the selected zone. The
				// shared property is read at call time, so a refresh shows the newly chosen zone.
				timeColumn.setCellValueFactory(f -> {
					RecordEntry message = f.getValue().getMessage();
					TopicMessageDTO tm = message.getTopicMessage();
					Instant timeUtc = tm.getTimestamp().toInstant();
					ZonedDateTime dateTime = ZonedDateTime.ofInstant(timeUtc, selectedTimezone.get().toZoneId());
					return new SimpleObjectProperty<>( dateTime);
				});
				timeColumn.setMinWidth(80D);
				timeColumn.setPrefWidth(180D);
				timeColumn.setMaxWidth(230D);
				// The pattern includes milliseconds and the zone name, so records a fraction of a
				// second apart still show different times.
				DateTimeFormatter dtFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS z");
				timeColumn.setCellFactory(new TableCellFactory<MessageRow,ZonedDateTime>().withText(dateTime -> {
					if( dateTime == null) {
						return "";
					}
					return dateTime.format(dtFormatter);
				}));
				// Unlike the other columns, the time column is never sortable: its flag is set to
				// false rather than bound.
				timeColumn.setSortable(false);
				result = timeColumn;
				break;

			case SIZE:
				TopicColumn<Number> sizeColumn = new TopicColumn<>( columnState);
				// The size header is an InfoLabel with a translated popover text, tied to the
				// model's show-info setting.
				InfoLabel shead;
				(shead = new InfoLabel( MessageColumnState.MessageColumn.SIZE.getDisplayName())).setTextContentForInfoPopOver(Localizer
						.translate("Serialized size."));
				shead.addShowInfoBoolean( this.model.getSettings().isShowInfo());
				shead.getStyleClass().add("mainTable-header");
				sizeColumn.setGraphic( shead);
				sizeColumn.setCellValueFactory( f -> {
					RecordEntry message = f.getValue().getMessage();
					TopicMessageDTO tm = message.getTopicMessage();
					// A missing key or value size counts as zero. For example, a value size of 120
					// with a null key size gives 120 + 0 = 120.
					long valueSize = Objects.requireNonNullElse(tm.getValueSize(), Long.valueOf(0L)).longValue();
					long keySize = Objects.requireNonNullElse(tm.getKeySize(), Long.valueOf(0L)).longValue();
					long size = Long.sum(valueSize, keySize);
					return new ReadOnlyLongWrapper( size);
				});
				sizeColumn.setMinWidth(40D);
				sizeColumn.setPrefWidth(80D);
				sizeColumn.setMaxWidth(200D);
				// The cell keeps the numeric size for sorting but displays FileSizeUtil's
				// formatted text.
				sizeColumn.setCellFactory( new TableCellFactory<MessageRow,Number>().withText(value -> {
					return FileSizeUtil.formatBytes( value.longValue(), 1);
				}));
				sizeColumn.sortableProperty().bind( this.sortable);
				result = sizeColumn;
				break;
			default:
				result = null;
		}
		return result;
	}
}
