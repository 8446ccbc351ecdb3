/*
 * Builds a splash pane with a rounded gradient background, a logo in each top corner, a centred
 * icon and wordmark that fade in, a circular progress indicator, and build and license labels in
 * the bottom corners. The fade starts as soon as the constructor runs. Lombok getters expose the
 * progress indicator and the fade transition. The indicator's text comes from the converter, which
 * turns progress values into "Initialising...", a percentage or "Done!".
 */
package com.brabevex.kafkio.gui;

import com.brabevex.common.javafx.logic.exception.CtFxException;
import com.brabevex.kafkio.cli.KafkIoBootstrap;
import com.dlsc.gemsfx.CircleProgressIndicator;

import app.buildinfo.BuildInfo;

import javafx.animation.FadeTransition;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.effect.Reflection;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.util.Duration;
import javafx.util.StringConverter;

import lombok.Getter;

@Getter
public class KafkIoSplash extends StackPane {

  // Circle progress indicator for the application
  private final CircleProgressIndicator progressIndicator = new CircleProgressIndicator();

  // Fade in transition animation for the splash screen
  private FadeTransition fadeIn;

  // Constructor for the KafkIoSplash class
  public KafkIoSplash() {

    // Configure the progress indicator
    String[] style = new String[] { "bold-style", "thin-style", "sector-style", "default-style" };
    // Any of the four style variants is removed before "bold-style" is added, so the indicator
    // carries only that one variant; removing classes that are absent does nothing.
    progressIndicator.getStyleClass().removeAll(style);

    progressIndicator.getStyleClass().add("bold-style");

    progressIndicator.setPadding(new Insets(25, 15, 25, 15));
    progressIndicator.setConverter(createProgressConverter());

    // Create the images for the top-left and top-right corners of the
    // splash screen
    ImageView topRight = new ImageView(new Image("/images/apache_kafka_logo.png"));

    ImageView topLeft = new ImageView(new Image("/images/brabevex_logo_tag.png"));

    // Create a StackPane to hold the two images
    StackPane.setAlignment(topRight, Pos.TOP_RIGHT);
    StackPane.setAlignment(topLeft, Pos.TOP_LEFT);
    // Later children of a StackPane are drawn on top, so topLeft sits above topRight if the two
    // overlap.
    StackPane logoHolder = new StackPane(topRight, topLeft);
    logoHolder.setPadding(new Insets(8));

    // Set the rounded gradient background of the splash screen
    String css = "-fx-background-radius: 8px; -fx-background-color: linear-gradient(to right bottom, rgba(128,44,44,0.99), #0b2341);";
    this.setStyle(css);

    // Add the logo holder to the core pane
    StackPane core = new StackPane();
    core.getChildren().add(logoHolder);

    ImageView logo = createLogo();
    ImageView logoTag = new ImageView(new Image("/images/logo_text_182x33.png"));
    Reflection reflection = new Reflection();
    reflection.setFraction(0.75);
    logoTag.setEffect(reflection);

    VBox infoBox = new VBox(logo, logoTag);
    infoBox.setSpacing(22);
    infoBox.setAlignment(Pos.CENTER);

    // This 500 ms fade from transparent to opaque is played here in the constructor, not when the
    // pane is shown, so part of it may pass before the splash is visible.
    fadeIn = new FadeTransition(Duration.millis(500), infoBox);
    fadeIn.setFromValue(0.0);
    fadeIn.setToValue(1.0);
    fadeIn.play();

    core.getChildren().add(infoBox);
    // Because the indicator is added after infoBox, it is drawn over the centred logo and
    // wordmark.
    core.getChildren().add(progressIndicator);

    Label buildInfo = new Label(buildInfoText());
    buildInfo.getStyleClass().add("build-info");
    buildInfo.setPadding(new Insets(5, 5, 5, 5));
    StackPane.setAlignment(buildInfo, Pos.BOTTOM_RIGHT);
    core.getChildren().add(buildInfo);

    Label licInfo = new Label("License: this version of KafkIO is Donationware.");
    licInfo.setPadding(new Insets(2, 2, 2, 8));
    licInfo.getStyleClass().add("lic-info");
    StackPane.setAlignment(licInfo, Pos.BOTTOM_LEFT);
    core.getChildren().add(licInfo);

    BorderPane main = new BorderPane();
    this.getChildren().add(main);

    main.setCenter(core);
  }

  // Method to create a StringConverter for the progress indicator
  private StringConverter<Double> createProgressConverter() {
    return new StringConverter<Double>() {
      @Override
      public String toString(Double value) {
        // Any value below 0.2 shows the initialising text. For example, 0.1 gives
        // "Initialising...", and null does too.
        if (value == null || value < 0.2) {
          return getInitialisingString();
        }

        double v = value * 100;
        // intValue truncates, so only values from 1.0 up to just under 2.0 give "Done!". A value
        // of 0.999 skips this branch, and %.0f rounds 99.9 to "100%"; a value of 0.5 gives "50%".
        if (value.intValue() == 1) {
          return getDone();
        }

        return String.format("%.0f%%", v);
      }

      @Override
      public Double fromString(String value) {
        // The conversion works in one direction only: text is never parsed back into a progress
        // value.
        return null;
      }
    };
  }

  /**
   * The converter calls this public getter and getInitialisingString, so a subclass that overrides
   * them changes the text the indicator shows.
   */
  public String getDone() {
    return "Done!";
  }

  public String getInitialisingString() {
    return "Initialising...";
  }

  /**
   * Build the information on the components of KafkIO
   * 
   * @return formatted string with build details
   */
  private String buildInfoText() {
    BuildInfo buildInfo;
    try {
      buildInfo = new BuildInfo(KafkIoBootstrap.class);
    } catch (CtFxException e) {
      return String.format("KafkIO %s", "unknown");
    }

    // %n inserts the platform line separator, giving three lines: version, build date, and OS
    // name, version and architecture. The fallback above has only one line.
    return String.format("KafkIO %s%n" + "Build date: %s%n" + "%s %s %s", buildInfo.version, buildInfo.buildDate,
        BuildInfo.osName, BuildInfo.osVersion, BuildInfo.osArch);
  }

  private ImageView createLogo() {
    Image image = new Image("/images/external/icon_256x256.png");
    ImageView logo = new ImageView(image);
    Reflection reflection = new Reflection();
    // A fraction of 0.15 reflects just the bottom part of the icon, whereas the wordmark uses
    // 0.75.
    reflection.setFraction(0.15);
    logo.setEffect(reflection);

    return logo;
  }

}
