/*
 * Runs the topic Messages tab and the dump task against a Kafka broker from LocalServers. setUp
 * creates two topics with random names, one with two partitions and one empty. It sends three
 * records to partition 0 of the first through the app's producer. One AppContext, one Stage and
 * one Admin client are shared by all tests, and tearDown deletes both topics. searched() shows a
 * tab in the stage, starts a search and waits for it to stop. The tests then read the rows the tab
 * shows, which change as the filter text and the Regex check box change. The dump test skips the
 * tab and feeds a ConsumerClient straight into a DumpTask that writes a CSV file.
 */
package com.brabevex.kafkio.gui.cluster.topic.messages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.airhacks.afterburner.injection.Injector;
import com.brabevex.common.javafx.gui.DialogService;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.AppDialogService;
import com.brabevex.kafkio.gui.GuiInitializer;
import com.brabevex.kafkio.gui.WindowHelper;
import com.brabevex.kafkio.gui.cluster.topic.messages.dump.DumpColumn;
import com.brabevex.kafkio.gui.cluster.topic.messages.dump.DumpColumnSelection;
import com.brabevex.kafkio.gui.cluster.topic.messages.dump.DumpTask;
import com.brabevex.kafkio.logic.kafka.client.ConsumerClient;
import com.brabevex.kafkio.logic.kafka.pt.model.DumpSettings;
import com.brabevex.kafkio.logic.kafka.pt.model.PartitionModel;
import com.brabevex.kafkio.logic.kafka.pt.model.RecordEntry;
import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.brabevex.kafkio.model.cluster.ClusterProperties;
import com.brabevex.kafkio.model.cluster.ClusterSecurity;
import com.brabevex.kafkio.model.cluster.Connect;
import com.brabevex.kafkio.model.cluster.Favourites;
import com.brabevex.kafkio.model.cluster.Ksqldb;
import com.brabevex.kafkio.model.cluster.SchemaRegistrySecurity;

import ct.kafka.AdminClientProvider;
import ct.serde.Serdes;
import ct.system.DesktopLauncher;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.apache.kafka.clients.admin.Admin;
import org.apache.kafka.clients.admin.NewTopic;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testsupport.Fx;
import testsupport.LocalServers;

/**
 * The Messages tab on the local broker: a search from the earliest offsets lists the records, the
 * filter narrows them by text or regex, an empty topic gives an empty table; the dump writes the
 * chosen columns of every page to the file.
 */
class MessagesTabTest {

    /**
     * The random suffix gives each run fresh topics, so offsets start at 0 and no records from
     * earlier runs show up.
     */
    static final String TOPIC = "messages-tab-" + UUID.randomUUID();
    static final String EMPTY = "messages-empty-" + UUID.randomUUID();
    static ClusterContext cluster;
    static Admin admin;
    static AppContext context;
    static Stage stage;

    @BeforeAll
    static void setUp() throws Exception {
        // The cluster points at the local broker; the Admin client and every client below are
        // built from these properties.
        cluster = new ClusterContext(new ClusterProperties("local", LocalServers.kafka(), new ClusterSecurity(),
                new SchemaRegistrySecurity(), new Connect(), new Ksqldb(), new Favourites()));
        Fx.start();
        Fx.call(() -> {
            new GuiInitializer();
            stage = new Stage();
            Injector.setModelOrService(DialogService.class,
                    new AppDialogService(stage, Injector.instantiateModelOrService(DesktopLauncher.class), null));
            Injector.setModelOrService(WindowHelper.class, new WindowHelper(stage));
            context = Injector.instantiateModelOrService(AppContext.class);
            return null;
        });
        admin = Admin.create(AdminClientProvider.clientProperties(cluster.getClusterProperties()));
        admin.createTopics(List.of(new NewTopic(TOPIC, 2, (short) 1), new NewTopic(EMPTY, 1, (short) 1))).all().get();
        // Three records go to partition 0 with the value line one, newline, line two. The data
        // expected below shows one counter shared by the key and header templates, advancing on
        // each substitution with the key first: k-1 with t-2, k-3 with t-4, k-5 with t-6.
        context.producer().prepareSend(cluster, TOPIC, 0, Map.of("trace", "t-${counter}"), Serdes.STRING, Map.of(),
                "k-${counter}", Serdes.STRING, Map.of(), "line one\nline two", true, 3, 0).execute();
    }

    @AfterAll
    static void tearDown() throws Exception {
        admin.deleteTopics(Set.of(TOPIC, EMPTY)).all().get();
        admin.close();
        Injector.forgetAll();
    }

    /**
     * Builds the DumpSettings the tab and dump task take, with one PartitionModel per partition
     * number. The TreeMap keeps the partition numbers in ascending order.
     */
    static DumpSettings topic(String name, int partitions) {
        Map<Integer, PartitionModel> map = new java.util.TreeMap<>();
        for (int i = 0; i < partitions; i++) {
            map.put(i, new PartitionModel(i, 1L, List.of(), List.of(), 0L, 0L));
        }
        return new DumpSettings(name, map, null);
    }

    static TopicMessagesTabView searched(String name, int partitions) throws Exception {
        TopicMessagesTabView tab = Fx.call(() -> {
            TopicMessagesTabView view = new TopicMessagesTabView(cluster, topic(name, partitions));
            stage.setScene(new Scene(view, 1000, 700));
            stage.show();
            ((ComboBox<?>) view.lookup("#messagesStartMode")).getSelectionModel().select(0);
            view.search();
            return view;
        });
        // Waits while the stop button is enabled, that is while the search runs, checking every
        // 100 ms for at most 100 checks. A search still running after that is not reported here;
        // the assertions catch it.
        for (int i = 0; i < 100 && Fx.call(() -> tab.lookup("#messagesStopBtn").isDisabled()) == Boolean.FALSE; i++) {
            Thread.sleep(100);
        }
        return tab;
    }

    @Test
    void searchListsRecordsAndTheFilterNarrowsThem() throws Exception {
        TopicMessagesTabView tab = searched(TOPIC, 2);
        // Rows come out in the reverse of send order: k-5, k-3, k-1.
        assertEquals(List.of("k-5", "k-3", "k-1"), Fx.call(() -> keys(tab)));

        TextField filter = (TextField) tab.lookup("#messagesFilter");
        assertEquals(List.of("k-3"), Fx.call(() -> {
            // Upper-case K-3 still matches k-3, so the plain text filter ignores case.
            filter.setText("K-3");
            return keys(tab);
        }));
        // headers are searched too: t-4 is the header of k-3
        assertEquals(List.of("k-3"), Fx.call(() -> {
            filter.setText("t-4");
            return keys(tab);
        }));
        assertEquals(List.of("k-5", "k-1"), Fx.call(() -> {
            ((CheckBox) tab.lookupAll(".check-box").stream().filter(n -> n instanceof CheckBox c && "Regex".equals(c.getText()))
                    .findFirst().orElseThrow()).setSelected(true);
            // The anchored pattern matches k-1 and k-5 but not k-3, and the remaining rows keep
            // their order.
            filter.setText("^k-[15]$");
            return keys(tab);
        }));
        assertEquals(List.of(), Fx.call(() -> {
            // An unterminated character class is not a valid expression; the table then shows no
            // rows.
            filter.setText("k-[");
            return keys(tab);
        }));
        // a bad expression is marked with the style sheets' error class
        assertTrue(filter.getStyleClass().contains("error"));
    }

    @Test
    void emptyTopicGivesAnEmptyTable() throws Exception {
        TopicMessagesTabView tab = searched(EMPTY, 1);
        assertTrue(Fx.call(() -> tab.getShownRecords().isEmpty()));
    }

    @Test
    void dumpWritesEveryPage(@TempDir Path dir) throws Exception {
        // The limit of 2 is smaller than the three records, so the dump must fetch more than one
        // page to write them all.
        ConsumerClient client = new ConsumerClient(cluster, TOPIC, context.serdes());
        client.setStartMode(ConsumerClient.StartMode.EARLIEST);
        client.setLimit(2);
        DumpColumnSelection columns = new DumpColumnSelection();
        columns.addColumn(DumpColumn.OFFSET);
        columns.addColumn(DumpColumn.KEY);
        columns.addColumn(DumpColumn.VALUE);
        columns.addColumn(DumpColumn.HEADERS);
        Path file = dir.resolve("out.csv");
        DumpTask task = new DumpTask(context, cluster, ";", topic(TOPIC, 2), true, true, columns, client, file);
        // call returns the number of records written: 3 across pages of at most 2.
        assertEquals(3L, task.call());
        // A header row in the chosen column order, then one line per record in offset order. The
        // value's newline is dropped, and headers appear as name=value in brackets.
        assertEquals(List.of("OFFSET;KEY;VALUE;HEADERS", "0;k-1;line oneline two;[trace=t-2]",
                "1;k-3;line oneline two;[trace=t-4]", "2;k-5;line oneline two;[trace=t-6]"), Files.readAllLines(file));
        client.close();
    }

    private static List<String> keys(TopicMessagesTabView tab) {
        // Reads the keys of the rows the tab currently shows, in display order, which is what the
        // filter assertions compare.
        return tab.getShownRecords().stream().map(RecordEntry::getMessage).map(m -> m.getKey()).toList();
    }
}
