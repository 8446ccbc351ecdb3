/*
 * Shows the shared health messages as a scrolling column of styled Text nodes with an autoscroll
 * toggle. initLayout builds the pieces in order: the monitor, the scroll pane around a console
 * box, the toggle bar, then a mapped list of Text nodes bound into the box, so the box's children
 * track the message list.
 */
package com.brabevex.kafkio.gui.health;

import com.brabevex.common.javafx.gui.util.FxRunner;
import com.brabevex.common.util.DateUtil;
import com.tobiasdiez.easybind.EasyBind;
import com.tobiasdiez.easybind.EasyObservableList;

import java.util.concurrent.TimeUnit;

import javafx.beans.binding.Bindings;
import javafx.collections.ListChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import lombok.Getter;

public class HealthView extends BorderPane {
	private ScrollPane scrollPane;
	private CheckBox autoscrollCheckBox;

	@Getter private ClusterHealthMonitor viewModel;
	private EasyObservableList<Text> textNodes;

	public HealthView() {
		initLayout();
	}

	private void initLayout() {
		viewModel = new ClusterHealthMonitor();

		scrollPane = new ScrollPane();
		scrollPane.setFitToWidth(true);
		scrollPane.setFitToHeight(true);
		VBox.setVgrow(scrollPane, Priority.ALWAYS);

		VBox consoleBox = createConsoleBox();
		scrollPane.setContent(consoleBox);

		HBox autoscrollBar = createAutoscrollBar();

		// mapBacked builds each Text once, when its message is added: the formatted timestamp, a
		// space and the title, styled with the message's lines as style classes.
		textNodes = EasyBind.mapBacked(viewModel.getMessages(),
				message -> {
					String msg = message.getTimestamp().format(DateUtil.timeFormatter);

					Text text = new Text(msg + " " + message.getTitle());
					text.getStyleClass().addAll(message.getLines());
					return text;
				});

		Bindings.bindContent(consoleBox.getChildren(), textNodes);

		// On any change, if autoscroll is ticked, the scroll position is set after a 300 ms delay,
		// giving the new nodes time to be laid out.
		textNodes.addListener((ListChangeListener<Text>) change -> {
			if (autoscrollCheckBox.selectedProperty().get()) {
				FxRunner.runDelayed(() -> scrollPane.setVvalue(consoleBox.getHeight()),
						300, TimeUnit.MILLISECONDS);
			}
		});

		// The view stays disabled until the first message arrives.
		this.disableProperty().bind(textNodes.isEmptyBinding());

		setCenter(new VBox(scrollPane, autoscrollBar));
	}

	private VBox createConsoleBox() {
		VBox consoleBox = new VBox();
		consoleBox.getStyleClass().add("console-box");
		return consoleBox;
	}

	private HBox createAutoscrollBar() {
		autoscrollCheckBox = new CheckBox();
		autoscrollCheckBox.setText("Autoscroll health");
		autoscrollCheckBox.setSelected(true);

		HBox autoscrollBar = new HBox(autoscrollCheckBox);
		autoscrollBar.setPadding(new Insets(5, 5, 5, 5));
		autoscrollBar.setAlignment(Pos.CENTER_LEFT);
		return autoscrollBar;
	}
}
