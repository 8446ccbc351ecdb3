/*
 * A VBox that loads its own FXML and edits one HTTP endpoint: URL, proxy flag, basic auth
 * credentials and a list of custom headers, each bound to an HttpEndpointViewModel created in
 * initialize(). The allowMultipleUrls flag, passed to the constructor or set from FXML, switches
 * the label, prompt, info text and URL validator to accept a comma-separated list. Header rows are
 * drawn from the view model's list by a subscription. The first addHeaderRow call cancels that
 * subscription, and after that rows are added only directly.
 */
package com.brabevex.kafkio.gui.cluster.properties.common;

import com.airhacks.afterburner.views.ViewLoader;
import com.brabevex.common.javafx.gui.controls.InfoCheckBoxField;
import com.brabevex.common.javafx.gui.controls.InfoCustomTextField;
import com.brabevex.common.javafx.gui.controls.InfoTextField;
import com.brabevex.common.javafx.gui.controls.helpers.ControlHelper;
import com.brabevex.common.javafx.gui.util.ValidationDecoration;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.topic.produce.MessageHeaderEntry;
import com.brabevex.kafkio.gui.common.LabelAndNote;

import ct.layout.GridRows;

import de.saxsys.mvvmfx.utils.validation.visualization.ControlsFxVisualizer;

import jakarta.inject.Inject;

import javafx.application.Platform;
import javafx.beans.NamedArg;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ListProperty;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.util.Subscription;

import lombok.Getter;
import lombok.experimental.Accessors;

/**
 * GUI view for the configurable endpoint for an HTTP-based server
 */
public class HttpEndpointPropertiesView extends VBox {
  private @Inject AppContext appContext;
  /**
   * Created in initialize(), so it is null until the FXML has loaded.
   */
  private @Getter HttpEndpointViewModel viewModel;

  @FXML
  @Getter
  @Accessors(fluent = true)
  private GridPane endpointGrid;
  @FXML
  @Getter
  @Accessors(fluent = true)
  private InfoTextField url;
  @FXML
  @Getter
  @Accessors(fluent = true)
  private InfoCheckBoxField useProxyIfConfigured;
  @FXML
  @Getter
  @Accessors(fluent = true)
  private GridPane basicAuthGrid;
  @FXML
  @Getter
  @Accessors(fluent = true)
  private InfoTextField basicAuthUserPass;
  @FXML
  private Label urlsLabel;
  @FXML
  private LabelAndNote basicAuthLbl;
  @FXML
  private GridPane headersGridPane;

  /**
   * The same list object as the view model's headers, so adding or removing here changes the view
   * model's state.
   */
  private ListProperty<MessageHeaderEntry> headers;
  /**
   * Active only until the first header row is added, then set to null.
   */
  private Subscription subscription;
  private final boolean allowMultipleUrls;

  private final ControlsFxVisualizer visualizer = new ControlsFxVisualizer();

  public HttpEndpointPropertiesView() {
    this(false);
  }

  public HttpEndpointPropertiesView(@NamedArg("allowMultipleUrls") final boolean allowMultipleUrls) {
    this.allowMultipleUrls = allowMultipleUrls;
    // The flag is assigned before loading because initialize() reads it.
    ViewLoader.view(this).root(this).load();
  }

  @FXML
  protected void initialize() {
    // Depends on appContext already being injected when the FXML loader calls initialize().
    this.viewModel = new HttpEndpointViewModel(appContext, allowMultipleUrls);

    if (allowMultipleUrls) {
      urlsLabel.setText(Localizer.translate("URL(s)"));
      url.setPromptText("https://somehost:8081, https://anotherhost:8082");
      url.setTextContentForInfoPopOver("One or more endpoint URLs. If multiple URLs are provided, separate them with commas. These URLs will be in a round-robin manner, and provide automatic failover if one becomes unreachable.");
    }
    url.textProperty().bindBidirectional(viewModel.getUrl());
    // The info popover for the URL follows the user's show field info display setting.
    url.addShowInfoBoolean(appContext.getSettings().getDisplaySettings().showFieldInfoProperty());
    useProxyIfConfigured.selectedProperty().bindBidirectional(viewModel.getUseProxyIfConfigured());
    basicAuthUserPass.textProperty().bindBidirectional(viewModel.getBasicAuthUserPass());

    initValidationVisualization();

    headers = viewModel.getHeaders();
    // Subscribing calls the consumer right away with the current list, so headers already present
    // get rows. The first addHeaderRow inside the loop cancels the subscription, and the loop
    // still draws rows for the remaining entries.
    subscription = headers.subscribe(observableList -> {
      for (MessageHeaderEntry header : headers) {
        addHeaderRow(header);
      }
    });

    // The header grid is visible only while at least one header exists.
    final var hasHeaders = Bindings.isNotEmpty(headers);
    ControlHelper.bindVisibility(headersGridPane, hasHeaders);
  }

  private void initValidationVisualization() {
    visualizer.setDecoration(new ValidationDecoration());
    // Attached through Platform.runLater, so the decoration is set up only after the current event
    // handling finishes.
    Platform.runLater(() -> visualizer.initVisualization(viewModel.getValidationStatus(), url.getField()));
  }

  public void setNoteForBasicAuthLbl(String test) {
    this.basicAuthLbl.setNote(test);
  }

  /**
   * Adds an empty row along with a new header entry.
   */
  public void addHeader() {
    addHeaderRow(null);
  }

  /**
   * A null entry creates a new header whose key and value are the new fields' text properties and
   * appends it to the list. An existing entry first fills the fields, then binds its key and value
   * one way to them.
   */
  private void addHeaderRow(final MessageHeaderEntry entry) {
    // Cancelled before the list changes below, so those changes do not trigger the subscription's
    // redraw.
    if (subscription != null) {
      subscription.unsubscribe();
      subscription = null;
    }
    final var gridPane = this.headersGridPane;
    // A new row goes below the existing ones; for example, two rows put it at index 2.
    var row = gridPane.getRowCount();
    var key = new InfoCustomTextField(true);
    key.setPromptText(Localizer.translate("Header key"));
    var value = new InfoCustomTextField(true);
    value.setPromptText(Localizer.translate("Header value"));
    final MessageHeaderEntry headerEntry;
    if (entry == null) {
       headerEntry = new MessageHeaderEntry(key.textProperty(), value.textProperty(), null);
      headers.get().add(headerEntry);
    } else {
      headerEntry = entry;
      key.textProperty().set(entry.getKey().get());
      value.textProperty().set(entry.getValue().get());
      // From here on the entry follows edits in the fields, and setting it directly would fail
      // while bound.
      entry.getKey().bind(key.textProperty());
      entry.getValue().bind(value.textProperty());
    }
    var remove = new Hyperlink("remove");
    remove.setOnAction(event -> {
      // The row index is read from the key field at click time, because removing an earlier row
      // shifts later rows up.
      GridRows.removeRowAndShift(gridPane, GridPane.getRowIndex(key));
      headers.get().remove(headerEntry);
    });
    GridPane.setConstraints(key, 0, row);
    GridPane.setConstraints(value, 1, row);
    GridPane.setConstraints(remove, 2, row);
    gridPane.getChildren().addAll(key, value, remove);
  }

  @FXML
  private void showNetworkTool() {
    viewModel.runNetworkTool(this);
  }
}
