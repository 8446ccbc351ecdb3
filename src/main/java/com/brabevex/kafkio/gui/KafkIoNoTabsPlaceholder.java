/*
 * Builds a stack pane that centres a faded, nearly grey copy of the 256px app icon above a prompt
 * to connect to a Kafka cluster. It also pins the build version to the bottom-right corner and a
 * license note to the bottom-left. The constructor assembles everything, using createLogo for the
 * icon, createDimmedEffect for its colour, and buildInfoText for the version label.
 */
package com.brabevex.kafkio.gui;

import com.brabevex.common.javafx.logic.exception.CtFxException;

import app.buildinfo.BuildInfo;

import com.brabevex.kafkio.cli.KafkIoBootstrap;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.effect.ColorAdjust;
import javafx.scene.effect.Glow;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class KafkIoNoTabsPlaceholder extends StackPane {

  /**
   * With an opacity of 0.15, the icon shows at roughly a sixth of full strength, so it reads as a
   * watermark behind the label.
   */
  private static final double DEFAULT_OPACITY = 0.15;

  public KafkIoNoTabsPlaceholder() {
    getStyleClass().add("no-tabs-placeholder");

    StackPane core = new StackPane();

    ImageView logo = createLogo();
    VBox infoBox = new VBox(logo);
    infoBox.setSpacing(8);
    infoBox.setAlignment(Pos.CENTER);
    infoBox.setEffect(new Glow(0.02));
    Label placeholderLabel = new Label("Connect to a Kafka cluster to get started.");
    placeholderLabel.getStyleClass().add("status-label");
    infoBox.getChildren().add(placeholderLabel);
    // The core StackPane centres infoBox by default, while the labels below are placed in the
    // corners by the StackPane.setAlignment constraint each one carries.
    core.getChildren().add(infoBox);

    Label buildInfo = new Label(buildInfoText());
    buildInfo.getStyleClass().add("build-info");
    buildInfo.setPadding(new Insets(10, 10, 6, 10));
    // This constraint is read by the parent StackPane (core), so it only takes effect once the
    // label is added to core below.
    StackPane.setAlignment(buildInfo, Pos.BOTTOM_RIGHT);
    core.getChildren().add(buildInfo);

    Label licInfo = new Label("License: this version of KafkIO is Donationware.");
    licInfo.setPadding(new Insets(10, 10, 6, 10));
    licInfo.getStyleClass().add("lic-info");
    StackPane.setAlignment(licInfo, Pos.BOTTOM_LEFT);
    core.getChildren().add(licInfo);

    BorderPane main = new BorderPane();
    this.getChildren().add(main);

    main.setCenter(core);

  }

  /**
   * The icon gets this effect together with DEFAULT_OPACITY, so it ends up both desaturated and
   * faded.
   */
  private ColorAdjust createDimmedEffect() {
    ColorAdjust dimmingEffect = new ColorAdjust();
    dimmingEffect.setSaturation(-0.95); // Remove color (grayscale)
    dimmingEffect.setBrightness(-0.1); // Slightly lower brightness
    return dimmingEffect;
  }

  /**
   * Build the information on the components of KafkIO
   * 
   * @return formatted string with build details
   */
  private String buildInfoText() {
    BuildInfo buildInfo;
    try {
      // If reading the build info throws CtFxException, the label shows "KafkIO unknown" and the
      // placeholder is still built.
      buildInfo = new BuildInfo(KafkIoBootstrap.class);
    } catch (CtFxException e) {
      return String.format("KafkIO %s", "unknown");
    }

    return String.format("KafkIO %s", buildInfo.version);
  }

  private ImageView createLogo() {
    Image image = new Image("/images/external/icon_256x256.png");
    ImageView logo = new ImageView(image);
    logo.setEffect(createDimmedEffect());
    logo.setOpacity(DEFAULT_OPACITY);

    return logo;
  }

}
