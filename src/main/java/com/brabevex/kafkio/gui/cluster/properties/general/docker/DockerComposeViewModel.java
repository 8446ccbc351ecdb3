/*
 * Holds a fixed single-broker Kafka Compose YAML and puts it on the system clipboard when the user
 * asks. It tells the app context about the user action first, then copies the text.
 */
package com.brabevex.kafkio.gui.cluster.properties.general.docker;

import com.brabevex.common.javafx.gui.ClipboardUtil;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.GuiPlaceholder;

import java.util.Objects;

import javafx.beans.property.SimpleStringProperty;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class DockerComposeViewModel extends GuiPlaceholder {

    private final AppContext app;

    private final SimpleStringProperty hostText = new SimpleStringProperty();
    private final SimpleStringProperty yamlText = new SimpleStringProperty();

    public DockerComposeViewModel(AppContext app) {
        // Fails at construction with a NullPointerException when app is null, so copyComposeYaml
        // can call app without a check.
        this.app = Objects.requireNonNull(app);

    }

    public final void copyComposeYaml() {
        // Reports the click to the app context before the copy runs.
        app.onUserAction();
        // The text block's shared four-space indent is stripped, so "services:" starts at column
        // zero. The result matches the YAML shown in SampleDockerComposeView. What is copied is
        // this local string, not what the dialog's code area holds.
        final String yamlText = """
    services:
      broker:
        image: apache/kafka:latest
        hostname: broker
        container_name: broker
        ports:
          - "9092:9092"
        environment:
          KAFKA_NODE_ID: 1
          KAFKA_PROCESS_ROLES: broker,controller
          KAFKA_LISTENERS: PLAINTEXT_EXT://0.0.0.0:9092,CONTROLLER://broker:9093
          KAFKA_INTER_BROKER_LISTENER_NAME: 'PLAINTEXT_EXT'
          KAFKA_ADVERTISED_LISTENERS: PLAINTEXT_EXT://localhost:9092
          KAFKA_CONTROLLER_LISTENER_NAMES: CONTROLLER
          KAFKA_LISTENER_SECURITY_PROTOCOL_MAP: CONTROLLER:PLAINTEXT,PLAINTEXT_EXT:PLAINTEXT
          KAFKA_CONTROLLER_QUORUM_VOTERS: 1@broker:9093
          KAFKA_OFFSETS_TOPIC_REPLICATION_FACTOR: 1
          KAFKA_TRANSACTION_STATE_LOG_REPLICATION_FACTOR: 1
          KAFKA_TRANSACTION_STATE_LOG_MIN_ISR: 1
          KAFKA_GROUP_INITIAL_REBALANCE_DELAY_MS: 0
          KAFKA_NUM_PARTITIONS: 3
                """;
        ClipboardUtil.copyToClipboard(yamlText);
    }
}
