/*
 * Shows one topic's messages in its own non-modal window. The caller supplies the message CodeArea
 * and the toolbar. The constructor stores them and loads the FXML with this pane as root.
 * initialize then puts the cluster and toolbar into the header box, and places the code area,
 * wrapped in a virtualized scroll pane, in the center. The DialogStageSpec methods give the stage
 * its title, extended style, content node, close button and an always-on-top setting that follows
 * the header's toggle.
 */
package com.brabevex.kafkio.gui.cluster.topic.messages.popup;

import com.airhacks.afterburner.views.ViewLoader;
import com.brabevex.common.javafx.gui.DialogStageSpec;
import com.brabevex.common.javafx.gui.controls.ViewablePasswordField;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.util.KafkioCtStageHeaderBox;
import com.brabevex.kafkio.logic.kafka.pt.model.TopicMessageDTO;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.StageStyle;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

import org.fxmisc.flowless.VirtualizedScrollPane;
import org.fxmisc.richtext.CodeArea;

public class TopicMessageWindowView extends BorderPane implements DialogStageSpec {

	private final AppContext app;
	private final TopicMessageDTO messages;
	private final String topicName;
	private final CodeArea messageArea;
	private final HBox toolbar;
	private final ClusterContext cluster;
	/**
	 * Public so the FXML loader can inject them; initialize relies on borderPane and headerHbox
	 * having been filled by the load in the constructor.
	 */
	public VBox vbox;
	public ViewablePasswordField truststorePassword;
	public BorderPane borderPane;
	public KafkioCtStageHeaderBox headerHbox;

	@FXML
	private Button closeBtn;

	@Getter
	@Setter
	@Accessors(fluent = true)
	Node owner;

	public TopicMessageWindowView(AppContext app, ClusterContext cluster, String topicName, TopicMessageDTO messages, HBox toolbar, CodeArea messageArea) {
		this.app = app;
		this.messages = messages;
		this.cluster = cluster;
		this.topicName = topicName;
		this.messageArea = messageArea;
		this.toolbar = toolbar;

		// The fields are set before this call because initialize, run during the load, uses
		// toolbar, cluster and messageArea.
		ViewLoader.view(this).root(this).load();
	}

	@FXML
	private void initialize() {
		// Lets the toolbar take the spare width of the header row.
		HBox.setHgrow(toolbar, Priority.ALWAYS);
		headerHbox.setContent(cluster, toolbar);

		VirtualizedScrollPane<CodeArea> pane = new VirtualizedScrollPane<>(messageArea);
		borderPane.setCenter(pane);
	}

	@Override
	public StringProperty getTitle() {
		// A fresh property on each call, fixed to the topic name given at construction.
		return new SimpleStringProperty("Topic: " + topicName);
	}

	@Override
	public Modality getModality() {
		return Modality.NONE;
	}

	@Override
	public StageStyle getStageStyle() {
		return StageStyle.EXTENDED;
	}

	@Override
	public Region getContentNode() {
		return this;
	}

	@Override
	public ButtonBase getCloseButton() {
		return closeBtn;
	}

	@Override
	public BooleanProperty getAlwaysOnTopBinding() {
		return headerHbox.getAlwaysOnTopToggleButton().selectedProperty();
	}

}
