/*
 * Builds the confirmation content for dropping and re-creating a topic: a question naming the
 * topic, then two mutually exclusive radio choices, each with a sub-note. The choice between
 * keeping the topic's dynamic configuration and using only defaults is read back through choice,
 * which also folds in whether the surrounding dialog was confirmed.
 */
package com.brabevex.kafkio.gui.cluster.topic.actions;

import com.brabevex.common.javafx.logic.l10n.Localizer;

import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.VBox;

public class RecreateTopicChoiceNode extends VBox {
  private final RadioButton includeConfigsRadio;
  private final RadioButton doNotIncludeRadio;

  public RecreateTopicChoiceNode(String topicName) {
    // Sharing one group makes the two radio buttons mutually exclusive.
    final ToggleGroup group = new ToggleGroup();

    includeConfigsRadio =
        new RadioButton(
            Localizer.translate(
                "Include previously-set DYNAMIC_TOPIC_CONFIG configuration (recommended)"));
    includeConfigsRadio.setToggleGroup(group);
    // Preselected, so a confirmation without any change by the user yields
    // INCLUDE_DYNAMIC_TOPIC_CONFIGS.
    includeConfigsRadio.setSelected(true);
    // Mnemonic parsing is off so the underscores in DYNAMIC_TOPIC_CONFIG are shown literally
    // instead of being taken as mnemonic markers.
    includeConfigsRadio.setMnemonicParsing(false);

    doNotIncludeRadio =
        new RadioButton("Do NOT include previously-set DYNAMIC_TOPIC_CONFIG configuration");
    doNotIncludeRadio.setToggleGroup(group);
    doNotIncludeRadio.setMnemonicParsing(false);

    setSpacing(16);

    // labelContainer
    VBox labelContainer = new VBox();
    labelContainer.setSpacing(10);

    Label includeDynamicLabel =
        new Label(
            "Re-creates topic while including previous topic-specific configuration (otherwise defaults used)");
    Label notIncludeDynamicLabel =
        new Label(
            "Does not include pre-existing topic-specific configuration (i.e., only defaults used)");

    includeDynamicLabel.getStyleClass().add("sub-note");
    notIncludeDynamicLabel.getStyleClass().add("sub-note");
    // Each radio button is stacked with its own explanatory note in a nested VBox.
    labelContainer
        .getChildren()
        .addAll(
            new VBox(includeConfigsRadio, includeDynamicLabel),
            new VBox(doNotIncludeRadio, notIncludeDynamicLabel));

    // configure top-label and buttons area
    Label confirmLabel = new Label(Localizer.translate("Are you sure you want to drop and re-create topic %0?", topicName));
    getChildren().addAll(confirmLabel, labelContainer);
  }

  /**
   * An unconfirmed dialog always gives CANCELLED whatever is selected. Confirmed with the second
   * button selected gives DO_NOT_INCLUDE_ANY_CONFIGS; otherwise it gives
   * INCLUDE_DYNAMIC_TOPIC_CONFIGS.
   */
  public RecreateTopicOption choice(boolean confirmed) {
    if (confirmed) {
      if (doNotIncludeRadio.isSelected()) {
        return RecreateTopicOption.DO_NOT_INCLUDE_ANY_CONFIGS;
      } else {
        return RecreateTopicOption.INCLUDE_DYNAMIC_TOPIC_CONFIGS;
      }
    } else {
      return RecreateTopicOption.CANCELLED;
    }
  }
}
