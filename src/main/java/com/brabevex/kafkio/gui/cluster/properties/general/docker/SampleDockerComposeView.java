/*
 * Builds a non-modal dialog that explains how host clients reach a Kafka broker running in Docker
 * and shows a sample single-broker Compose file in a YAML code area with a Copy link. The public
 * constructor first chains to the private one, which injects members and sets the preferred size.
 * It then stores the app context and calls buildContent. buildContent creates the
 * DockerComposeViewModel that the Copy link calls, so app has to be assigned before it runs.
 */
package com.brabevex.kafkio.gui.cluster.properties.general.docker;

import com.airhacks.afterburner.injection.PresenterFactory;
import com.brabevex.common.javafx.gui.CtDialogStageBorderPane;
import com.brabevex.common.javafx.gui.controls.codearea.CodeAreas;
import com.brabevex.common.javafx.gui.controls.codearea.YAMLCodeArea;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.common.LabelAndNote;
import com.brabevex.kafkio.gui.icon.IconLoader;

import ct.layout.GridRows;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.HPos;
import javafx.scene.Node;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;
import javafx.stage.Modality;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

import org.fxmisc.flowless.VirtualizedScrollPane;

public class SampleDockerComposeView extends CtDialogStageBorderPane {

    private AppContext app;
    /**
     * Fluent accessors let a caller chain owner(node) right after creation, as
     * ShowDockerComposeAction does, because the setter returns this.
     */
    @Getter @Setter @Accessors(fluent = true) Node owner;

    @Getter private DockerComposeViewModel viewModel;

    public SampleDockerComposeView(AppContext app) {
        // this() has to be the first statement, so injection and sizing happen before app is
        // assigned.
        this();
        this.app = app;
        buildContent();
    }

    private SampleDockerComposeView() {
        // Injects members through the discovered afterburner presenter factory; the lambda returns
        // null for every lookup.
        PresenterFactory.discover().injectMembers(this, data -> null);
        setPrefHeight(700.0);
        setPrefWidth(950.0);
    }

    private void buildContent() {
        // Created only after app is set; the Copy link's handler reads this field when clicked.
        viewModel = new DockerComposeViewModel(app);

        addMessage(IconLoader.AppIcon.DOCKER.getGraphicNode(),
                "If you're running Kafka in Docker and using KafkIO (or any client) from the host, make sure Kafka is listening on 0.0.0.0 and advertising a host-resolvable address like localhost.");
        addMessage("Binding to 0.0.0.0 ensures Kafka accepts connections from outside the container, while localhost lets host-based clients connect without DNS issues.");

        // GridRows appends rows to the content grid from top to bottom, so the order of the addRow
        // calls is the visual order.
        GridRows gb = new GridRows(addContentGrid(20.0));

        final Label header = new Label("Sample Docker Compose");
        header.getStyleClass().add("section-header");
        gb.addRow(header);
        addSampleSection(gb);
    }

    private void addSampleSection(GridRows gb) {
        final LabelAndNote nameLabel = new LabelAndNote("Single Broker Cluster");
        nameLabel.setNote(
                "Connect to this simple cluster by setting your bootstrap servers to 127.0.0.1:9092 or localhost:9092."
        );

        // The displayed YAML must stay identical to the string in
        // DockerComposeViewModel.copyComposeYaml. If only one is edited, Copy puts different text
        // on the clipboard than the user sees.
        final YAMLCodeArea yamlCodeArea = CodeAreas.newYamlCodeArea(
                """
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
                        """
        );
        // The VirtualizedScrollPane adds scrolling to the code area, and the StackPane resizes it
        // to fill its grid cell.
        final StackPane codeAreaHolder = new StackPane(
                new VirtualizedScrollPane(yamlCodeArea)
        );
        gb.addRow(nameLabel, codeAreaHolder);

        final Hyperlink actionLink = new Hyperlink("Copy");
        // Delegates to the view model, which copies its own fixed string rather than the code
        // area's current contents.
        actionLink.setOnAction(e ->
                viewModel.copyComposeYaml()
        );

        // Right-aligned and spanning both columns, so the link sits under the label and code area
        // at their right edge.
        GridPane.setHalignment(actionLink, HPos.RIGHT);
        GridPane.setColumnSpan(actionLink, 2);
        gb.addRow(actionLink);
        gb.addRow();

        // A 500-pixel preferred height keeps the area close to the full YAML height inside the
        // 700-pixel-high dialog.
        yamlCodeArea.setPrefHeight(500.0);
    }

    @Override
    public Modality getModality() {
        // NONE leaves other application windows usable while the dialog is open.
        return Modality.NONE;
    }

    @Override
    public StringProperty getTitle() {
        // Returns a new property on each call; the title text is fixed.
        return new SimpleStringProperty("Sample Docker Compose");
    }

}
