/*
 * Builds a form for producing records to one topic and wires every control to the
 * ProduceViewModel, which holds the state and does the sending. The constructor creates the
 * controls, binds each one to a view-model property and lays them out in a two-column grid. It
 * also adds a Send button, which the view model's validation and both serializer choices gate.
 * When a consumed record is passed in, reproduce copies its key, value, headers and serde names
 * into the view model before the dialog is shown. The serializer lists are loaded only once the
 * dialog appears, and any running send is cancelled when it hides.
 */
package com.brabevex.kafkio.gui.cluster.topic.produce;

import com.brabevex.common.javafx.gui.icon.IconSet;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.util.BaseDialog;
import com.brabevex.kafkio.logic.kafka.pt.model.DumpSettings;
import com.brabevex.kafkio.logic.kafka.pt.model.PartitionModel;
import com.brabevex.kafkio.logic.kafka.pt.model.RecordEntry;
import com.brabevex.kafkio.logic.kafka.pt.model.SerdeDescriptionDTO;
import com.brabevex.kafkio.logic.kafka.pt.model.TopicMessageDTO;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ct.serde.SchemaDefinition.SchemaField;
import ct.serde.Serdes.SerdeRole;

import java.time.Instant;
import java.util.function.Function;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.util.StringConverter;

/**
 * Dialog that sends messages to a topic through a ProduceViewModel: key (or null), value (or
 * null), headers, partition, serializers, count and sync. A record given to it (reproduce) fills
 * the form. The metadata of the last message sent is shown under the form.
 */
public class TopicProduceMessageDialogView extends BaseDialog<Void> {

    private final ProduceViewModel viewModel;
    /**
     * Rebuilt by showHeaderRows from the view model's header list, with one line per header.
     */
    private final VBox headerRows = new VBox(4);
    /**
     * Cleared and refilled each time the view model's last record metadata changes.
     */
    private final KeyValueGridPane lastSent = new KeyValueGridPane();

    public TopicProduceMessageDialogView(AppContext app, ClusterContext cluster, DumpSettings topic, RecordEntry message) {
        setTitle(Localizer.translate("Produce Message") + " - " + topic.getTopicName());
        getDialogPane().getButtonTypes().add(ButtonType.CLOSE);
        getDialogPane().setPrefWidth(760);

        GridPane form = new GridPane();
        form.setHgap(10);
        form.setVgap(8);
        // Column 0 holds the labels at a fixed 130 px, and column 1 takes all remaining width so
        // the text areas stretch with the dialog.
        form.getColumnConstraints().addAll(new ColumnConstraints(130), new ColumnConstraints());
        form.getColumnConstraints().get(1).setHgrow(Priority.ALWAYS);
        viewModel = new ProduceViewModel(form, cluster, topic, app);

        ComboBox<PartitionModel> partitionBox = new ComboBox<>(viewModel.getPartitions());
        partitionBox.setId("producePartition");
        // A null partition shows the any-partition text, meaning the producer picks the partition.
        // Any other entry shows its partition number.
        partitionBox.setConverter(converter(p -> p == null ? Localizer.translate("Any (producer chooses)") : String.valueOf(p.getPartition())));
        partitionBox.valueProperty().bindBidirectional(viewModel.getSelectedPartition());
        // Selecting here writes through the bidirectional binding, so the view model's selected
        // partition starts at the first entry of its partition list.
        partitionBox.getSelectionModel().selectFirst();

        ComboBox<SerdeDescriptionDTO> keySerde = serdeBox(viewModel.getKeyDeserializers(), viewModel.getKeySerializer());
        keySerde.setId("produceKeySerializer");
        ComboBox<SerdeDescriptionDTO> valueSerde = serdeBox(viewModel.getValueDeserializers(), viewModel.getValueSerializer());
        valueSerde.setId("produceValueSerializer");

        TextArea key = new TextArea();
        key.setId("produceKey");
        key.setPrefRowCount(2);
        key.textProperty().bindBidirectional(viewModel.getKey());
        CheckBox keyNull = new CheckBox(Localizer.translate("null key"));
        keyNull.selectedProperty().bindBidirectional(viewModel.getKeyNull());
        key.disableProperty().bind(keyNull.selectedProperty());

        TextArea value = new TextArea();
        value.setId("produceValue");
        value.setPrefRowCount(8);
        value.textProperty().bindBidirectional(viewModel.getValue());
        CheckBox valueNull = new CheckBox(Localizer.translate("null value"));
        valueNull.selectedProperty().bindBidirectional(viewModel.getValueNull());
        value.disableProperty().bind(valueNull.selectedProperty());

        Hyperlink addHeader = new Hyperlink(Localizer.translate("Add header"));
        addHeader.setId("produceAddHeader");
        // Adding an entry fires the list listener below, which rebuilds all header rows. A header
        // added here starts with an empty name and value, and its null flag is off.
        addHeader.setOnAction(e -> viewModel.getHeaders().add(newHeader(null, null)));
        viewModel.getHeaders().addListener((ListChangeListener<MessageHeaderEntry>) c -> showHeaderRows());

        // The count ranges from 1 to 1,000,000. The listener copies each value one way into the
        // view model's message count and uses 1 when the spinner reports null.
        Spinner<Integer> count = new Spinner<>(1, 1_000_000, 1);
        count.setId("produceCount");
        count.setEditable(true);
        count.getValueFactory().valueProperty().addListener((o, a, b) -> viewModel.getMessageCount().set(b == null ? 1 : b));
        Spinner<Integer> counterStart = new Spinner<>(1, Integer.MAX_VALUE, 1);
        counterStart.setEditable(true);
        counterStart.getValueFactory().valueProperty().bindBidirectional(viewModel.getOffset());
        // Binding first makes the spinner take the view model's offset. Setting 1 afterwards
        // pushes 1 back through the binding, so the counter starts at 1 whenever the dialog opens.
        counterStart.getValueFactory().setValue(1);
        Label counterLabel = new Label(Localizer.translate("${counter} starts at"));
        HBox countLine = new HBox(10, count, counterLabel, counterStart);
        countLine.setAlignment(Pos.CENTER_LEFT);
        // The counter start only matters when several messages are sent, so it and its label are
        // visible for a count of 2 or more and hidden for 1.
        counterStart.visibleProperty().bind(viewModel.getMessageCount().greaterThan(1));
        counterLabel.visibleProperty().bind(counterStart.visibleProperty());

        CheckBox sync = new CheckBox(Localizer.translate("Synchronous (wait for each acknowledgement)"));
        sync.selectedProperty().bindBidirectional(viewModel.getSync());

        Hyperlink variables = new Hyperlink(Localizer.translate("Variables..."));
        variables.setGraphic(IconSet.VARIABLE.getGraphicNode());
        variables.setId("produceVariables");
        variables.setOnAction(e -> viewModel.runVariables());

        int row = 0;
        form.addRow(row++, new Label(Localizer.translate("Partition")), partitionBox);
        form.addRow(row++, new Label(Localizer.translate("Key serializer")), new HBox(10, keySerde, schemaBox(viewModel.getKeySchemaModel())));
        form.addRow(row++, new Label(Localizer.translate("Key")), new VBox(4, key, keyNull));
        form.addRow(row++, new Label(Localizer.translate("Value serializer")), new HBox(10, valueSerde, schemaBox(viewModel.getValueSchemaModel())));
        form.addRow(row++, new Label(Localizer.translate("Value")), new VBox(4, value, valueNull));
        form.addRow(row++, new Label(Localizer.translate("Headers")), new VBox(4, headerRows, addHeader));
        form.addRow(row++, new Label(Localizer.translate("Count")), countLine);
        form.addRow(row++, new Label(), new HBox(20, sync, variables));

        Button send = new Button(Localizer.translate("Send"));
        send.setId("produceSendBtn");
        send.setDefaultButton(true);
        // Send stays disabled while the view model's validation fails or while either the key or
        // the value serializer is unselected.
        send.disableProperty().bind(viewModel.getValidationStatus().validProperty().not()
                .or(viewModel.getKeySerializer().isNull()).or(viewModel.getValueSerializer().isNull()));
        send.setOnAction(e -> viewModel.send(getDialogPane()));
        HBox sendLine = new HBox(send);
        sendLine.setAlignment(Pos.CENTER_RIGHT);

        lastSent.setId("produceLastSent");
        // subscribe runs once now with the current value and again on each change. The grid is
        // cleared every time, and null metadata leaves it empty, as before the first send.
        viewModel.getLastRecordMetadata().subscribe(metadata -> {
            lastSent.clear();
            if (metadata != null) {
                lastSent.add(Localizer.translate("Last message sent"), "");
                lastSent.add(Localizer.translate("Partition"), metadata.partition());
                lastSent.add(Localizer.translate("Offset"), metadata.offset());
                // The record timestamp is in epoch milliseconds, so it is turned into an Instant
                // for display.
                lastSent.add(Localizer.translate("Timestamp"), Instant.ofEpochMilli(metadata.timestamp()));
            }
        });

        VBox content = new VBox(10, form, sendLine, lastSent);
        content.setPadding(new Insets(8));
        getDialogPane().setContent(content);

        // This runs after all bindings exist, so values set on the view model show up in the
        // controls. Without a record, the form keeps its defaults.
        if (message != null) {
            reproduce(message.getMessage(), keySerde, valueSerde);
        }
        // The serdeBox and selectSerde listeners act only when the serializer lists change, so
        // their choices depend on changes made after this point.
        setOnShown(e -> viewModel.loadDeserializers(getDialogPane()));
        // Hiding the dialog, including through the Close button, cancels any send still running in
        // the view model.
        setOnHidden(e -> viewModel.cancelSend());
    }

    /**
     * Fills the form from a consumed record.
     */
    private void reproduce(TopicMessageDTO msg, ComboBox<SerdeDescriptionDTO> keySerde, ComboBox<SerdeDescriptionDTO> valueSerde) {
        // The null flags follow whether the record had a key or content. For example, a record
        // without a key checks null key, which disables the key area.
        viewModel.getKeyNull().set(msg.getKey() == null);
        viewModel.getKey().set(msg.getKey());
        viewModel.getValueNull().set(msg.getContent() == null);
        viewModel.getValue().set(msg.getContent());
        // Each record header becomes an entry, and each add rebuilds the header rows. A header
        // with a name but a null value gets its null flag set.
        msg.getHeaders().forEach((k, v) -> viewModel.getHeaders().add(newHeader(k, v)));
        // selectSerde does not choose a serializer now; it waits for the serializer list to
        // change.
        selectSerde(keySerde, msg.getKeySerde());
        selectSerde(valueSerde, msg.getValueSerde());
        viewModel.suggestSerializerParams(SerdeRole.KEY, msg);
        viewModel.suggestSerializerParams(SerdeRole.VALUE, msg);
    }

    private static void selectSerde(ComboBox<SerdeDescriptionDTO> box, String name) {
        // A record with no serde name keeps whatever serdeBox picks as preferred.
        if (name == null) {
            return;
        }
        // On every list change, this searches for an entry whose name equals the recorded one and
        // selects it, and no match leaves the selection alone. It is added after the serdeBox
        // listener, so on the same change it runs later and a matching name replaces a preferred
        // default.
        box.getItems().addListener((ListChangeListener<SerdeDescriptionDTO>) c ->
                box.getItems().stream().filter(s -> name.equals(s.getName())).findFirst().ifPresent(box::setValue));
    }

    private static MessageHeaderEntry newHeader(String key, String value) {
        // The null flag is on only for a named header with a null value. For example, ("trace",
        // null) gives true, while the Add header button's (null, null) gives false, so the new row
        // is editable.
        return new MessageHeaderEntry(new SimpleStringProperty(key), new SimpleStringProperty(value),
                new SimpleBooleanProperty(key != null && value == null));
    }

    private void showHeaderRows() {
        // All rows are discarded and rebuilt from the header list on every change, so the row
        // order always matches the list order.
        headerRows.getChildren().clear();
        for (MessageHeaderEntry entry : viewModel.getHeaders()) {
            TextField name = new TextField();
            name.setPromptText(Localizer.translate("Name"));
            // Bidirectional bindings make edits in the fields write straight into the header
            // entry.
            name.textProperty().bindBidirectional(entry.getKey());
            TextField text = new TextField();
            text.setPromptText(Localizer.translate("Value"));
            text.textProperty().bindBidirectional(entry.getValue());
            CheckBox nullValue = new CheckBox(Localizer.translate("null"));
            nullValue.selectedProperty().bindBidirectional(entry.getNullValue());
            // A checked null box disables the value field, just as the null key and null value
            // boxes do for their areas.
            text.disableProperty().bind(nullValue.selectedProperty());
            Button remove = new Button("", IconSet.ERROR.getGraphicNode());
            // Removing the entry fires the list listener, which rebuilds the rows without this
            // one.
            remove.setOnAction(e -> viewModel.getHeaders().remove(entry));
            HBox.setHgrow(text, Priority.ALWAYS);
            HBox line = new HBox(6, name, text, nullValue, remove);
            line.setAlignment(Pos.CENTER_LEFT);
            headerRows.getChildren().add(line);
        }
    }

    private static ComboBox<SerdeDescriptionDTO> serdeBox(ObservableList<SerdeDescriptionDTO> items,
                                                          ObjectProperty<SerdeDescriptionDTO> selected) {
        ComboBox<SerdeDescriptionDTO> box = new ComboBox<>(items);
        box.setConverter(converter(s -> s == null ? "" : s.getName()));
        box.valueProperty().bindBidirectional(selected);
        // When the list changes and nothing is selected yet, the first entry marked preferred is
        // chosen. Entries whose preferred flag is null or false are never picked here, and an
        // existing choice is kept.
        items.addListener((ListChangeListener<SerdeDescriptionDTO>) c -> {
            if (box.getValue() == null) {
                items.stream().filter(s -> Boolean.TRUE.equals(s.getPreferred())).findFirst().ifPresent(box::setValue);
            }
        });
        box.setPrefWidth(200);
        return box;
    }

    /**
     * The field of the serializer's schema to use; shown only for serializers that have one.
     */
    private static ComboBox<SchemaField> schemaBox(SchemaSelectionModel model) {
        ComboBox<SchemaField> box = new ComboBox<>();
        box.itemsProperty().bind(model.getFields());
        box.valueProperty().bindBidirectional(model.getSelectedField());
        // The field box appears only when the model reports a selected schema. managed follows
        // visibility, so a hidden box takes no room in its row.
        box.visibleProperty().bind(model.schemaSelected());
        box.managedProperty().bind(box.visibleProperty());
        // The prompt shows the schema's parameter name, or nothing when no schema is set, and it
        // recomputes whenever the schema property changes.
        box.promptTextProperty().bind(Bindings.createStringBinding(() -> model.getSchema().get() == null ? ""
                : model.getSchema().get().getParameterName(), model.getSchema()));
        return box;
    }

    /**
     * Turns a label function into a converter that only renders values as text.
     */
    private static <T> StringConverter<T> converter(Function<T, String> text) {
        return new StringConverter<>() {
            @Override
            public String toString(T object) {
                return text.apply(object);
            }

            @Override
            public T fromString(String string) {
                // Text is never turned back into a value, and the combo boxes built here are not
                // set editable.
                return null;
            }
        };
    }
}
