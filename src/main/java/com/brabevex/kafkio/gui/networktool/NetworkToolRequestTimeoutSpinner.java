/*
 * Timeout input in milliseconds: an integer spinner with a row of preset links beneath it that set
 * the spinner's value. timeoutProperty exposes the spinner's value property for callers to read.
 */
package com.brabevex.kafkio.gui.networktool;

import com.brabevex.common.javafx.gui.controls.InfoIntegerSpinner;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class NetworkToolRequestTimeoutSpinner extends VBox
{
  private final InfoIntegerSpinner spinner;

  public NetworkToolRequestTimeoutSpinner()
  {
    setSpacing(4);
    HBox spinnerBox = new HBox(4);
    spinnerBox.setAlignment(Pos.CENTER_LEFT);

    spinner = new InfoIntegerSpinner(1, 5 * 60 * 1000, 1000, 250, true);
    spinner.setPromptText("1000");
    Label msLabel = new Label();

    spinnerBox.getChildren().addAll(spinner, msLabel);

    HBox hBox = new HBox(4);
    hBox.getStyleClass().add("hyper-link-helper");
    hBox.setPadding(new Insets(2, 0, 0, 4));

    for (String[] value : new String[][] {
        {"10ms",    "10"},
        {"100ms",   "100"},
        {"1s",      "1000"},
        {"5s",      "5000"},
        {"20s",     "20000"},
        {"60s",     "60000"}})
    {
      Hyperlink hyperlink = new Hyperlink(value[0]);
      // The millisecond value is kept in the link's properties map under "ms" and read back when
      // the link is clicked. For example, the "5s" link stores 5000.
      hyperlink.getProperties().put("ms", Integer.parseInt(value[1]));
      hyperlink.setOnAction(event -> applyPresetValue(hyperlink.getProperties().get("ms")));
      hBox.getChildren().add(hyperlink);
    }

    getChildren().addAll(spinnerBox, hBox);
  }

  private void applyPresetValue(Object durationObj)
  {
    // The cast holds because only Integer values are put under "ms". A missing key gives null and
    // leaves the spinner unchanged.
    if (durationObj != null)
      spinner.getField().getValueFactory().setValue((Integer) durationObj);
  }

  public ReadOnlyObjectProperty<Integer> timeoutProperty()
  {
    return spinner.getField().valueProperty();
  }
}
