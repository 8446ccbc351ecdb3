/*
 * Tests the consumer offset reset against a local Kafka broker found through LocalServers. Each
 * test prepares topics and a consumer group with committed offsets through the Kafka clients. It
 * then describes the group through the app's admin client provider, drives the view model or the
 * dialog, and checks the outcome. Both tests share one AppContext built through afterburner's
 * Injector, and the injector is cleared after they all finish.
 */
package com.brabevex.kafkio.gui.cluster.consumer.offsetreset;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.airhacks.afterburner.injection.Injector;
import com.brabevex.common.javafx.gui.DialogService;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.AppDialogService;
import com.brabevex.kafkio.gui.GuiInitializer;
import com.brabevex.kafkio.gui.WindowHelper;
import com.brabevex.kafkio.logic.kafka.pt.model.ConsumerGroup;
import com.brabevex.kafkio.logic.kafka.pt.model.OffsetResetMode;
import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.brabevex.kafkio.model.cluster.ClusterProperties;

import ct.kafka.AdminClientProvider;
import ct.system.DesktopLauncher;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

import org.apache.kafka.clients.admin.Admin;
import org.apache.kafka.clients.admin.NewTopic;
import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import testsupport.Fx;
import testsupport.LocalServers;

/**
 * The offset reset dialog's action, as the dialog runs it: a mode that needs no time works with no
 * time picked, and the group's row is read again. The dialog's topic choice lists each topic's own
 * partitions.
 */
class OffsetResetViewModelTest {

    /**
     * The topic and the group share one name. The topic is created and filled only when missing,
     * so reruns against the same broker reuse it.
     */
    private static final String TOPIC = "brokers-reset";
    private static final String GROUP = "brokers-reset";

    /**
     * Built on first use by appContext and reused by the later test in this class.
     */
    private static AppContext sharedContext;

    @AfterAll
    static void forgetServices() {
        // Clears the instances registered in appContext, so later test classes do not get them
        // from the injector.
        Injector.forgetAll();
    }

    @Test
    void earliestWithoutAPickedTimeMovesTheOffsets() throws Exception {
        ClusterProperties properties = localCluster();
        ClusterContext cluster = new ClusterContext(properties);
        Properties config = AdminClientProvider.clientProperties(properties);
        try (Admin admin = Admin.create(config)) {
            if (!admin.listTopics().names().get().contains(TOPIC)) {
                admin.createTopics(List.of(new NewTopic(TOPIC, 1, (short) 1))).all().get();
                // Five records give the single partition an end offset of 5.
                try (var producer = new KafkaProducer<>(config, new StringSerializer(), new StringSerializer())) {
                    for (int i = 0; i < 5; i++) {
                        producer.send(new ProducerRecord<>(TOPIC, "k", "v" + i)).get();
                    }
                }
            }
        }
        Properties consumerConfig = (Properties) config.clone();
        consumerConfig.put(ConsumerConfig.GROUP_ID_CONFIG, GROUP);
        try (var consumer = new KafkaConsumer<>(consumerConfig, new StringDeserializer(), new StringDeserializer())) {
            // Committing offset 5 without any subscription creates the group with a lag of 0 on
            // that partition. Resetting to the earliest offset, 0, should then raise the lag to 5.
            consumer.commitSync(Map.of(new TopicPartition(TOPIC, 0), new OffsetAndMetadata(5)), Duration.ofSeconds(10));
        }

        AppContext context = appContext();
        // The described group becomes the only row of the cluster's consumer list, which the loop
        // below reads with getFirst.
        ConsumerGroup group = context.getAdminClientProvider().forCluster(cluster).consumers().describeGroup(GROUP);
        context.getClusterData().getConsumers(cluster).setAll(group);

        // This block runs later on the FX thread and the test does not wait for it; the loop below
        // polls for its effect instead.
        Platform.runLater(() -> {
            OffsetResetViewModel viewModel = new OffsetResetViewModel(context, cluster, group);
            viewModel.getTopicProperty().set(TOPIC);
            // EARLIEST is chosen and no time is ever set, which is the case this test covers.
            viewModel.getTweakProperty().set(OffsetResetMode.EARLIEST);
            StackPane dialogPane = new StackPane();
            new Scene(dialogPane);
            viewModel.a(dialogPane);
        });

        // the group's row is read again with the new lag
        long deadline = System.currentTimeMillis() + 15_000;
        Long lag = null;
        // Polls every 200 ms for up to 15 seconds. Lag keeps the last value read, so a timeout
        // reports what was last seen.
        while (System.currentTimeMillis() < deadline) {
            lag = context.getClusterData().getConsumers(cluster).getFirst().getOffsets().getFirst().getLag();
            if (lag == 5L) {
                break;
            }
            Thread.sleep(200);
        }
        assertEquals(5L, lag);
        // Closes the client the provider opened for this cluster.
        context.getAdminClientProvider().close(cluster);
    }

    /**
     * Picking another topic after checking a partition that the new topic lacks clears the checks
     * and lists the new topic's partitions, with no error.
     */
    @Test
    void topicWithFewerPartitionsReplacesACheckedPartition() throws Exception {
        ClusterProperties properties = localCluster();
        ClusterContext cluster = new ClusterContext(properties);
        Properties config = AdminClientProvider.clientProperties(properties);
        try (Admin admin = Admin.create(config)) {
            // Both topics are created together, guarded by a check on reset-four alone.
            if (!admin.listTopics().names().get().contains("reset-four")) {
                admin.createTopics(List.of(new NewTopic("reset-four", 4, (short) 1), new NewTopic("reset-one", 1, (short) 1)))
                        .all().get();
            }
        }
        Properties consumerConfig = (Properties) config.clone();
        consumerConfig.put(ConsumerConfig.GROUP_ID_CONFIG, "reset-two-topics");
        try (var consumer = new KafkaConsumer<>(consumerConfig, new StringDeserializer(), new StringDeserializer())) {
            // Offset 0 is committed on every partition of both topics: reset-one's single
            // partition and reset-four's four.
            Map<TopicPartition, OffsetAndMetadata> offsets = new HashMap<>(Map.of(new TopicPartition("reset-one", 0), new OffsetAndMetadata(0)));
            for (int partition = 0; partition < 4; partition++) {
                offsets.put(new TopicPartition("reset-four", partition), new OffsetAndMetadata(0));
            }
            consumer.commitSync(offsets, Duration.ofSeconds(10));
        }
        AppContext context = appContext();
        ConsumerGroup group = context.getAdminClientProvider().forCluster(cluster).consumers().describeGroup("reset-two-topics");

        List<Throwable> errors = new CopyOnWriteArrayList<>();
        String title = Fx.call(() -> {
            // The current thread's uncaught-exception handler is swapped to collect errors thrown
            // while the selections change. It is restored in finally, so later work on that thread
            // does not report into this list.
            Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
            Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> errors.add(e));
            try {
                ConsumerOffsetResetDialogView dialog = new ConsumerOffsetResetDialogView(cluster, group, null);
                @SuppressWarnings("unchecked")
                ComboBox<String> topics = (ComboBox<String>) dialog.getDialogPane().lookup("#topicComboBox");
                PartitionCheckComboBox partitions = (PartitionCheckComboBox) dialog.getDialogPane().lookup("#partitionsCheckComboBox");
                topics.getSelectionModel().select("reset-four");
                // Partition 3 exists only in reset-four. Switching to reset-one, which has only
                // partition 0, must drop that check rather than fail.
                partitions.getCheckModel().check(3);
                topics.getSelectionModel().select("reset-one");
                // The test expects "ALL 1": a title of ALL with no partition checked, and one
                // partition listed for reset-one.
                return partitions.getTitle() + " " + partitions.getItems().size();
            } finally {
                Thread.currentThread().setUncaughtExceptionHandler(handler);
            }
        });
        // An empty list shows that no exception escaped while the topic selection changed.
        assertEquals(List.of(), errors);
        assertEquals("ALL 1", title);
        context.getAdminClientProvider().close(cluster);
    }

    private static ClusterProperties localCluster() {
        ClusterProperties properties = new ClusterProperties();
        properties.setName("local");
        properties.setBootstrapServers(LocalServers.kafka());
        return properties;
    }

    /**
     * Calls Fx.start on every call, but builds the context only while sharedContext is still null.
     */
    private static AppContext appContext() throws Exception {
        Fx.start();
        if (sharedContext == null) {
            sharedContext = Fx.call(() -> {
                new GuiInitializer();
                Stage stage = new Stage();
                // Both services are bound to one fresh Stage. They are registered with the
                // Injector before AppContext is instantiated, so any injection of those types
                // along the way receives these instances.
                Injector.setModelOrService(DialogService.class,
                        new AppDialogService(stage, Injector.instantiateModelOrService(DesktopLauncher.class), null));
                Injector.setModelOrService(WindowHelper.class, new WindowHelper(stage));
                return Injector.instantiateModelOrService(AppContext.class);
            });
        }
        return sharedContext;
    }
}
