/*
 * Drives one topic's Messages tab around a ConsumerClient built for that topic. Toolbar controls
 * feed settingsChanged, which copies partitions, start mode, offset, time range and limit into the
 * client. search() cancels any running task, clears the records and runs a BackgroundTask that
 * fetches one batch and, in live mode, keeps appending polled records. Records flow from the
 * records list through FilteredMessageList's filtered and sorted views into the table. The table's
 * selection drives the detail tabs and the pop-out window. The running and streaming flags gate
 * the buttons; closing stops the task and closes the client off the FX thread.
 */
package com.brabevex.kafkio.gui.cluster.topic.messages;

import com.airhacks.afterburner.injection.Injector;
import com.brabevex.common.javafx.gui.controls.codearea.CodeAreas;
import com.brabevex.common.javafx.gui.controls.helpers.ToolbarButtons;
import com.brabevex.common.javafx.gui.controls.table.KeyValueTableView;
import com.brabevex.common.javafx.gui.util.BackgroundTask;
import com.brabevex.common.javafx.gui.util.FxRunner;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.common.util.ContentSniffer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.AppIcons;
import com.brabevex.kafkio.gui.cluster.topic.HeadersTable;
import com.brabevex.kafkio.gui.cluster.topic.InfoInternalPartitionCheckComboBox;
import com.brabevex.kafkio.gui.cluster.topic.RecordDetails;
import com.brabevex.kafkio.gui.cluster.topic.actions.TopicSearchDumpAction;
import com.brabevex.kafkio.gui.cluster.topic.messages.popup.TopicMessageWindowView;
import com.brabevex.kafkio.gui.cluster.topic.messages.table.FilteredMessageList;
import com.brabevex.kafkio.gui.cluster.topic.messages.table.MessageRow;
import com.brabevex.kafkio.gui.cluster.topic.messages.table.TimeZoneOption;
import com.brabevex.kafkio.gui.cluster.topic.messages.table.TopicMessageTable;
import com.brabevex.kafkio.gui.common.Cleanable;
import com.brabevex.kafkio.logic.kafka.client.ConsumerClient;
import com.brabevex.kafkio.logic.kafka.client.ConsumerClient.StartMode;
import com.brabevex.kafkio.logic.kafka.pt.model.DumpSettings;
import com.brabevex.kafkio.logic.kafka.pt.model.PartitionModel;
import com.brabevex.kafkio.logic.kafka.pt.model.RecordEntry;
import com.brabevex.kafkio.logic.kafka.pt.model.TopicMessageDTO;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ct.events.EventBatch;
import ct.menu.MenuAction;
import ct.menu.SummaryHelper;
import ct.values.ValueText;

import jakarta.inject.Inject;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.util.StringConverter;

import lombok.extern.slf4j.Slf4j;

import org.fxmisc.flowless.VirtualizedScrollPane;
import org.fxmisc.richtext.CodeArea;

/**
 * The Messages tab of a topic: reads records with the chosen partitions, start (latest,
 * earliest, an offset or a time range in a chosen zone) and limit, or follows the topic live;
 * shows them in a table that can be filtered, and the selected record's key, value, headers and
 * raw bytes below it, or in a window of its own.
 */
@Slf4j
public class TopicMessagesTabView extends BorderPane implements Cleanable {

    /**
     * The same pattern formats the default "from" text and parses both time fields, so the
     * prefilled value always parses back.
     */
    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * Filled by Injector.injectMembers at the top of the constructor; anything reading it before
     * that call would see null.
     */
    @Inject
    private AppContext appContext;

    private final ClusterContext clusterContext;
    private final DumpSettings topic;
    private final ConsumerClient client;

    /**
     * All records from the last search, in the order they were added. The table only sees them
     * through messageList's filtered and sorted views.
     */
    private final ObservableList<RecordEntry> records = FXCollections.observableArrayList();
    private final FilteredMessageList messageList = new FilteredMessageList(records);
    /**
     * True only while a live search streams, set after its first batch is shown; the table
     * receives its negation.
     */
    private final BooleanProperty streaming = new SimpleBooleanProperty(this, "streaming", false);
    /**
     * True from the start of a search until its task finishes. It disables Search and Dump and
     * enables Stop.
     */
    private final BooleanProperty running = new SimpleBooleanProperty(this, "running", false);
    /**
     * The latest search, kept so stop() and a new search can cancel it.
     */
    private BackgroundTask<Void> task;

    private final InfoInternalPartitionCheckComboBox partitionBox;
    private final ComboBox<StartMode> startModeBox = new ComboBox<>();
    private final TextField offsetField = new TextField();
    private final TextField fromField = new TextField();
    private final TextField toField = new TextField();
    private final ComboBox<String> zoneBox = new ComboBox<>();
    /**
     * Limit ranges from 1 to 1,000,000 and starts at 100.
     */
    private final Spinner<Integer> limitSpinner = new Spinner<>(1, 1_000_000, 100);
    private final CheckBox liveCheck = new CheckBox(Localizer.translate("Live"));
    private final TextField filterField = new TextField();
    private final CheckBox regexCheck = new CheckBox(Localizer.translate("Regex"));
    private final Label countLabel = new Label();
    private final TabPane detailsPane = new TabPane();
    private TopicMessageTable table;
    /**
     * The record whose details are on screen; popOut reads it rather than the table selection.
     */
    private RecordEntry shown;

    public TopicMessagesTabView(ClusterContext clusterContext, DumpSettings topic) {
        Injector.injectMembers(this, key -> null);
        this.clusterContext = clusterContext;
        this.topic = topic;
        // The client needs appContext.serdes(), which is why injection comes first.
        this.client = new ConsumerClient(clusterContext, topic.getTopicName(), appContext.serdes());
        List<PartitionModel> partitions = new ArrayList<>(topic.getPartitions().values());
        this.partitionBox = new InfoInternalPartitionCheckComboBox(FXCollections.observableArrayList(partitions));
        setId("topicMessagesTabView");
        setTop(buildToolbar());
        setCenter(buildContent());
        // One call at the end makes the client match the controls' defaults before any listener
        // has fired.
        settingsChanged();
    }

    private Node buildToolbar() {
        startModeBox.getItems().setAll(StartMode.values());
        startModeBox.setValue(StartMode.LATEST);
        // The box is not made editable, so the converter only ever turns modes into labels and
        // fromString is never needed.
        startModeBox.setConverter(new StringConverter<>() {
            @Override
            public String toString(StartMode mode) {
                if (mode == null) {
                    return "";
                }
                return switch (mode) {
                    case LATEST -> Localizer.translate("Latest");
                    case EARLIEST -> Localizer.translate("Earliest");
                    case OFFSET -> Localizer.translate("From offset");
                    case TIME -> Localizer.translate("Time range");
                };
            }

            @Override
            public StartMode fromString(String string) {
                return null;
            }
        });
        startModeBox.setId("messagesStartMode");
        offsetField.setPromptText(Localizer.translate("Offset"));
        offsetField.setPrefColumnCount(7);
        fromField.setPromptText("yyyy-MM-dd HH:mm:ss");
        toField.setPromptText(Localizer.translate("now"));
        fromField.setPrefColumnCount(12);
        toField.setPrefColumnCount(12);
        // "From" starts one hour before now. "To" starts empty, which parseTime turns into null
        // for the client.
        fromField.setText(LocalDateTime.now().minusHours(1).format(TIME_FORMAT));
        // The system zone comes first, then TimeZoneOption's zones, skipping any whose id is
        // already listed.
        zoneBox.getItems().add(ZoneId.systemDefault().getId());
        TimeZoneOption.getZones().forEach(z -> {
            if (!zoneBox.getItems().contains(z.toZoneId().getId())) {
                zoneBox.getItems().add(z.toZoneId().getId());
            }
        });
        zoneBox.setValue(ZoneId.systemDefault().getId());
        zoneBox.setPrefWidth(150);
        limitSpinner.setEditable(true);
        limitSpinner.setPrefWidth(100);
        limitSpinner.setTooltip(new Tooltip(Localizer.translate("Records to read (per page when dumping)")));
        liveCheck.setTooltip(new Tooltip(Localizer.translate("Keep reading new messages until stopped")));
        liveCheck.setId("messagesLiveCheck");

        HBox offsetGroup = new HBox(5, offsetField);
        HBox timeGroup = new HBox(5, new Label(Localizer.translate("From")), fromField,
                new Label(Localizer.translate("to")), toField, zoneBox);
        timeGroup.setAlignment(Pos.CENTER_LEFT);
        // Managed follows visible, so the group hidden for the current start mode takes no room in
        // the FlowPane.
        offsetGroup.visibleProperty().bind(startModeBox.valueProperty().isEqualTo(StartMode.OFFSET));
        offsetGroup.managedProperty().bind(offsetGroup.visibleProperty());
        timeGroup.visibleProperty().bind(startModeBox.valueProperty().isEqualTo(StartMode.TIME));
        timeGroup.managedProperty().bind(timeGroup.visibleProperty());

        Button searchBtn = new Button(Localizer.translate("Search"));
        searchBtn.setId("messagesSearchBtn");
        searchBtn.setDefaultButton(false);
        searchBtn.disableProperty().bind(running);
        searchBtn.setOnAction(e -> search());
        Button stopBtn = new Button(Localizer.translate("Stop"));
        stopBtn.setId("messagesStopBtn");
        stopBtn.disableProperty().bind(running.not());
        stopBtn.setOnAction(e -> stop());

        SummaryHelper summary = new SummaryHelper(AppIcons.get());
        Button dumpBtn = summary.button("messagesDumpBtn", MenuAction.TOPIC_DUMP_TO_FILE,
                new TopicSearchDumpAction(this, appContext, clusterContext, topic, client));
        // After this the Dump button's disabled state comes only from running, so no dump can
        // start while a search reads.
        dumpBtn.disableProperty().unbind();
        dumpBtn.disableProperty().bind(running);

        filterField.setPromptText(Localizer.translate("Filter key, value, headers..."));
        filterField.setId("messagesFilter");
        filterField.setPrefColumnCount(18);
        // subscribe also calls the consumer once with the current value, so a filter is applied at
        // build time.
        filterField.textProperty().subscribe(t -> applyFilter());
        regexCheck.selectedProperty().subscribe(s -> applyFilter());

        // Any change pushes every setting to the client, not just the one that changed.
        List.of(startModeBox.valueProperty(), offsetField.textProperty(), fromField.textProperty(),
                        toField.textProperty(), zoneBox.valueProperty(), limitSpinner.valueProperty())
                .forEach(p -> p.addListener((o, a, b) -> settingsChanged()));
        partitionBox.getField().getCheckModel().getCheckedItems()
                .addListener((ListChangeListener<PartitionModel>) c -> settingsChanged());

        // A FlowPane wraps the controls onto more rows when the tab is narrow.
        FlowPane bar = new FlowPane(8, 6,
                new Label(Localizer.translate("Partitions")), partitionBox,
                new Label(Localizer.translate("Start")), startModeBox, offsetGroup, timeGroup,
                new Label(Localizer.translate("Limit")), limitSpinner, liveCheck, searchBtn, stopBtn,
                filterField, regexCheck, dumpBtn, countLabel);
        bar.setAlignment(Pos.CENTER_LEFT);
        bar.setPadding(new Insets(6));
        bar.getStyleClass().add("tab-content-toolbar");
        return bar;
    }

    private Node buildContent() {
        Label empty = new Label(Localizer.translate("No messages"));
        VBox placeholder = new VBox(empty);
        placeholder.setAlignment(Pos.CENTER);
        var notStreaming = Bindings.createBooleanBinding(() -> !streaming.get(), streaming);
        table = new TopicMessageTable(messageList, appContext, clusterContext, AppIcons.get(), notStreaming, placeholder);
        // The table shows the sorted view, so its column sort and the text filter both come from
        // messageList.
        table.setItems(messageList.getSorted());
        table.setNotStreamingBinding(notStreaming);
        // Only the first selected entry is shown; an empty selection clears the detail tabs.
        table.addSelectionListener(c -> {
            List<RecordEntry> selected = table.getSelectedEntries();
            showDetails(selected.isEmpty() ? null : selected.getFirst());
        });
        // Counts what passes the filter against everything read, e.g. "12 of 100 messages" after
        // filtering.
        countLabel.textProperty().bind(Bindings.createStringBinding(() -> Localizer.translate("%0 of %1 messages",
                messageList.getSorted().size(), records.size()), messageList.getSorted(), records));
        countLabel.setId("messagesCount");

        detailsPane.setTabClosingPolicy(TabPane.TabClosingPolicy.UNAVAILABLE);
        detailsPane.setId("messageDetails");
        Button popOut = new Button(Localizer.translate("Pop out"));
        popOut.setId("messagesPopOutBtn");
        popOut.setOnAction(e -> popOut());
        // Pop out is disabled while no record is shown, because showDetails leaves the tab pane
        // empty then.
        popOut.disableProperty().bind(Bindings.isEmpty(detailsPane.getTabs()));
        HBox detailsBar = new HBox(8, new Label(Localizer.translate("Selected message")), popOut);
        detailsBar.setAlignment(Pos.CENTER_LEFT);
        detailsBar.setPadding(new Insets(4, 6, 4, 6));
        BorderPane details = new BorderPane(detailsPane);
        details.setTop(detailsBar);

        SplitPane split = new SplitPane(table, details);
        split.setOrientation(Orientation.VERTICAL);
        split.setDividerPositions(0.55);
        return split;
    }

    /**
     * The client reads with what the toolbar shows.
     */
    private void settingsChanged() {
        // Unchecked or null items are dropped, and only the partition numbers are passed on.
        client.setPartitions(partitionBox.getField().getCheckModel().getCheckedItems().stream()
                .filter(p -> p != null).map(PartitionModel::getPartition).toList());
        client.setStartMode(startModeBox.getValue());
        // A null spinner value, which editing can leave, falls back to the default 100.
        client.setLimit(limitSpinner.getValue() == null ? 100 : limitSpinner.getValue());
        // A blank or unreadable offset becomes 0; e.g. "abc" gives 0 and " 42 " gives 42.
        client.setStartOffset(parseLong(offsetField.getText(), 0L));
        // A null zone choice falls back to the system zone, so ZoneId.of never receives null.
        ZoneId zone = ZoneId.of(zoneBox.getValue() == null ? ZoneId.systemDefault().getId() : zoneBox.getValue());
        client.setFromTime(parseTime(fromField.getText(), zone));
        client.setToTime(parseTime(toField.getText(), zone));
    }

    private static long parseLong(String text, long otherwise) {
        try {
            return text == null || text.isBlank() ? otherwise : Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /**
     * Epoch milliseconds of a local date and time in the zone; null when empty or not readable.
     */
    static Long parseTime(String text, ZoneId zone) {
        if (text == null || text.isBlank()) {
            return null;
        }
        try {
            // Both a text not matching the pattern, such as one without seconds, and a failure
            // resolving the zone end in the catch and give null.
            return LocalDateTime.parse(text.trim(), TIME_FORMAT).atZone(zone).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Reads the records the toolbar asks for, replacing those shown; when Live is on, goes on
     * with the new ones until stopped.
     */
    public void search() {
        // The old task is cancelled first so two searches never append into the same list.
        stop();
        // Settings are pushed again so the client reads exactly what the toolbar shows when Search
        // is pressed.
        settingsChanged();
        records.clear();
        showDetails(null);
        // Live is read once here; toggling the checkbox during a search has no effect until the
        // next one.
        boolean live = liveCheck.isSelected();
        BackgroundTask<Void> search = new BackgroundTask<>() {
            @Override
            public Void call() {
                client.seek(null);
                EventBatch batch = appContext.messagePoller().fetch(this, client, clusterContext, topic).getValue();
                // List changes happen on the FX thread, because the list backs the table. The
                // first batch is sorted in reverse of RecordEntry's natural order.
                FxRunner.runOnFxThread(() -> {
                    records.addAll(batch.records());
                    FXCollections.sort(records, Comparator.reverseOrder());
                    if (live) {
                        streaming.set(true);
                    }
                });
                // Polled records are appended on the FX thread unsorted, after the sorted first
                // batch in records; the table's own sort still applies.
                if (live) {
                    appContext.messagePoller().stream(this, client,
                            polled -> FxRunner.runOnFxThread(() -> records.addAll(polled)));
                }
                return null;
            }
        };
        search.onError(ex -> {
            log.warn("Reading messages from {} failed", topic.getTopicName(), ex);
            appContext.dialogs().showException(ToolbarButtons.windowOf(this),
                    Localizer.translate("Error reading messages"), ex);
        }).onFinished(() -> {
            running.set(false);
            streaming.set(false);
        });
        // Stored before it starts, so Stop can reach it at once.
        task = search;
        running.set(true);
        // A live search is only submitted, since it runs until stopped. A one-off read goes
        // through run with this view and a "Reading messages..." message.
        if (live) {
            appContext.taskRunner().submit(search);
        } else {
            appContext.taskRunner().run(this, Localizer.translate("Reading messages..."), search, true);
        }
    }

    /**
     * Stops a search or live streaming.
     */
    public void stop() {
        // Only an unfinished task is cancelled; a finished or absent one leaves nothing to do.
        if (task != null && !task.isDone()) {
            task.cancel();
        }
    }

    private void applyFilter() {
        String text = filterField.getText();
        Predicate<MessageRow> predicate = null;
        // The error style is removed first, so correcting a bad regex clears the mark.
        filterField.getStyleClass().remove("error");
        // An empty text leaves the predicate null, which shows every row.
        if (text != null && !text.isEmpty()) {
            Predicate<String> match;
            if (regexCheck.isSelected()) {
                try {
                    Pattern pattern = Pattern.compile(text);
                    // find() matches anywhere in the text; e.g. "ord.*42" with Regex on matches
                    // the key "order-42".
                    match = s -> s != null && pattern.matcher(s).find();
                } catch (PatternSyntaxException e) {
                    filterField.getStyleClass().add("error");
                    // An invalid regex marks the field and shows no rows, rather than keeping the
                    // previous filter.
                    match = s -> false;
                }
            } else {
                // The plain search is a case-insensitive substring test, lower-cased with
                // Locale.ROOT so results do not depend on the default locale.
                String lower = text.toLowerCase(Locale.ROOT);
                match = s -> s != null && s.toLowerCase(Locale.ROOT).contains(lower);
            }
            // Copied to a local that never changes, because match is assigned in several branches
            // and a lambda can only capture an effectively final variable.
            Predicate<String> m = match;
            // A row matches when the key, the content, or any header key or value matches.
            predicate = row -> {
                TopicMessageDTO msg = row.getMessage().getMessage();
                return m.test(msg.getKey()) || m.test(msg.getContent())
                        || msg.getHeaders().entrySet().stream().anyMatch(h -> m.test(h.getKey()) || m.test(h.getValue()));
            };
        }
        filtered().setPredicate(predicate);
    }

    @SuppressWarnings("unchecked")
    private FilteredList<MessageRow> filtered() {
        // The cast relies on messageList's sorted list wrapping a FilteredList of MessageRow; any
        // other source would throw ClassCastException here.
        return (FilteredList<MessageRow>) messageList.getSorted().getSource();
    }

    private void showDetails(RecordEntry entry) {
        shown = entry;
        // Tabs are cleared first, so a null entry leaves the pane empty and disables Pop out.
        detailsPane.getTabs().clear();
        if (entry == null) {
            return;
        }
        RecordDetails details = RecordDetails.of(entry);
        TopicMessageDTO msg = entry.getMessage();
        Tab value = new Tab(Localizer.translate("Value"), scroll(codeArea(msg.getContent(), details.valueView())));
        value.setId("messageValueTab");
        Tab key = new Tab(Localizer.translate("Key"), scroll(codeArea(msg.getKey(), details.keyView())));
        key.setId("messageKeyTab");
        // The tab title shows the header count, e.g. "Headers (3)".
        Tab headers = new Tab(Localizer.translate("Headers") + " (" + msg.getHeaders().size() + ")",
                new KeyValueTableView<>(appContext.clipboard(), new HeadersTable(msg, appContext).getTable()));
        headers.setId("messageHeadersTab");
        Tab raw = new Tab(Localizer.translate("Raw (hex)"),
                scroll(CodeAreas.newBaseCodeArea(RecordDetails.toDisplayString(entry, true), false)));
        raw.setId("messageRawTab");
        detailsPane.getTabs().setAll(value, key, headers, raw);
    }

    private static Node scroll(CodeArea area) {
        return new VirtualizedScrollPane<>(area);
    }

    /**
     * A read-only area for the text, highlighted (and pretty-printed) as JSON or XML when it is.
     */
    static CodeArea codeArea(String text, ContentSniffer.ContentType type) {
        if (text == null) {
            // A null key or value shows ValueText.NULL_TEXT, so "no value" looks different from an
            // empty string.
            return CodeAreas.newBaseCodeArea(ValueText.NULL_TEXT, false);
        }
        if (type == ContentSniffer.ContentType.JSON) {
            return CodeAreas.newJsonCodeArea(text, false);
        }
        if (type == ContentSniffer.ContentType.XML) {
            CodeArea area = CodeAreas.newXmlCodeArea(text);
            // Made read-only here because the XML factory takes no editable flag, unlike the other
            // two.
            area.setEditable(false);
            return area;
        }
        return CodeAreas.newBaseCodeArea(text, false);
    }

    private void popOut() {
        // Reads the record in the detail tabs; with nothing shown no window opens.
        RecordEntry entry = shown;
        if (entry == null) {
            return;
        }
        TopicMessageDTO msg = entry.getMessage();
        RecordDetails details = RecordDetails.of(entry);
        Label where = new Label(Localizer.translate("Partition %0, offset %1, key %2", msg.getPartition(), msg.getOffset(),
                details.keyText()));
        HBox bar = new HBox(8, where);
        bar.setAlignment(Pos.CENTER_LEFT);
        HBox.setHgrow(where, Priority.ALWAYS);
        // The window gets its own new code area for the value; an area cannot sit in two scene
        // graphs at once.
        TopicMessageWindowView window = new TopicMessageWindowView(appContext, clusterContext, topic.getTopicName(), msg, bar,
                codeArea(msg.getContent(), details.valueView()));
        window.owner(this);
        appContext.getDialogStageFactory().createDialogStage(window);
    }

    /**
     * The records shown, newest first unless the table is sorted otherwise.
     */
    public List<RecordEntry> getShownRecords() {
        // Follows the table's items, so the current filter and column sort apply.
        return table.getItems().stream().map(MessageRow::getMessage).toList();
    }

    @Override
    public void cleanupToClose() {
        // Stops any search first, then closes the client in a background task so the FX thread
        // does not wait on the consumer.
        stop();
        BackgroundTask<Void> close = BackgroundTask.create(() -> {
            client.close();
            return null;
        });
        appContext.taskRunner().submit(close);
    }
}
