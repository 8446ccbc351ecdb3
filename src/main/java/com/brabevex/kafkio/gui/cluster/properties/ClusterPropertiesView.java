/*
 * Builds the cluster properties dialog from its FXML pane and fills a tab pane with five property
 * views that share one ClusterContext, all managed by a ClusterPropertiesTabs instance. The
 * constructor loads the FXML, which triggers initialize(); that creates tabManager and the three
 * service views, and findDefaultButton() then depends on them to bind the dialog buttons. Save is
 * enabled only while the listed tabs report valid. The Schema Registry, Kafka Connect and ksqlDB
 * test buttons are shown only on their own tab and are enabled only when that section is both
 * enabled and valid. The dialog result comes from tabManager.confirm.
 */
package com.brabevex.kafkio.gui.cluster.properties;

import com.airhacks.afterburner.views.ViewLoader;
import com.brabevex.common.javafx.gui.controls.helpers.ControlHelper;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.properties.general.GeneralPropertiesView;
import com.brabevex.kafkio.gui.cluster.properties.kafkaconnect.KafkaConnectPropertiesView;
import com.brabevex.kafkio.gui.cluster.properties.ksqldb.KsqldbPropertiesView;
import com.brabevex.kafkio.gui.cluster.properties.schemaregistry.SchemaRegistryPropertiesView;
import com.brabevex.kafkio.gui.cluster.properties.security.SecurityPropertiesView;
import com.brabevex.kafkio.gui.util.BaseDialog;
import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.google.common.base.Strings;

import ct.theme.ThemeStyler;

import jakarta.inject.Inject;

import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;

public class ClusterPropertiesView extends BaseDialog<ClusterContext> {
  @FXML private ButtonType testConnectionButton;
  @FXML private ButtonType testSchemaRegistryButton;
  @FXML private ButtonType testKafkaConnectButton;
  @FXML private ButtonType testKsqldbButton;

  @FXML private TabPane tabPane;
  @FXML private ButtonType saveButton;
  @Inject private ThemeStyler styler;
  /**
   * Created in initialize() during FXML loading; every button binding and the result converter
   * read it afterwards.
   */
  private ClusterPropertiesTabs tabManager;
  /**
   * Shared by every tab view, so all tabs edit the same cluster.
   */
  private final ClusterContext clusterContext;
  /**
   * Kept as fields because the test button bindings read each view model's enabled flag.
   */
  private SchemaRegistryPropertiesView schemaRegistryView;
  private KafkaConnectPropertiesView kafkaConnectView;
  private KsqldbPropertiesView ksqldbView;

  private final AppContext services;

  /**
   * Starts from an empty ClusterContext, so the dialog begins with blank properties.
   */
  public ClusterPropertiesView(final AppContext appContext) {
    this(new ClusterContext(), appContext);
  }

  public ClusterPropertiesView(final ClusterContext clusterContext, final AppContext services) {
    this.clusterContext = clusterContext;
    this.services = services;

    // Loading the FXML runs initialize() before the next lines, so tabManager already exists when
    // the buttons are bound.
    ViewLoader.view(this).load().setAsDialogPane(this);
    // The scene exists only once the dialog pane is set, so styling has to come after loading.
    styler.applyStyle(getDialogPane().getScene());
    findDefaultButton();
  }

  private void findDefaultButton() {
    var btn = (Button) getDialogPane().lookupButton(saveButton);
    // Save stays disabled until the combined validity of the general, schema registry, Kafka
    // Connect, ksqlDB and security tabs is true.
    btn.disableProperty()
        .bind(
            tabManager
                .validProperty(
                    GeneralPropertiesView.class,
                    SchemaRegistryPropertiesView.class,
                    KafkaConnectPropertiesView.class,
                    KsqldbPropertiesView.class,
                    SecurityPropertiesView.class)
                .not());
    // Pressing the test connection button runs testConnection() through the dialog pane's button
    // filter.
    ControlHelper.addButtonFilter(testConnectionButton, getDialogPane(), e -> testConnection());
    bindSchemaRegistryButton();
    bindKafkaConnectButton();
    bindKsqldbButton();
    // Whichever ButtonType closes the dialog is turned into the ClusterContext result by
    // tabManager.confirm.
    setResultConverter(tabManager::confirm);
  }

  private void bindKafkaConnectButton() {
    var btn = (Button) getDialogPane().lookupButton(testKafkaConnectButton);
    btn.disableProperty()
        .bind(
            tabManager
                .validProperty(GeneralPropertiesView.class, SecurityPropertiesView.class)
                .not());
    final var validKafkaConnectProperty = tabManager.validProperty(KafkaConnectPropertiesView.class);
    // The button is disabled unless Kafka Connect is enabled and its tab is valid; for example,
    // enabled true with valid false gives disabled true. Listing both observables as dependencies
    // makes the binding recompute when either one changes.
    final var disableProperty = Bindings.createBooleanBinding(() -> {
            final var kafkaConnectEnabled = kafkaConnectView.getViewModel().getEnabled().get();
            final var validKafkaConnectTab = validKafkaConnectProperty.get();
            return !kafkaConnectEnabled || !validKafkaConnectTab;
          },
          kafkaConnectView.getViewModel().getEnabled(), validKafkaConnectProperty);
    btn.disableProperty().bind(disableProperty);

    // Tabs are matched by their text, which initialize() sets from getTabName(), so the button
    // shows only while the Kafka Connect tab is selected.
    final var booleanBinding = Bindings.createBooleanBinding(
        () -> tabPane.getSelectionModel().selectedItemProperty().get().getText().equals(KafkaConnectPropertiesView.TAB_NAME),
        tabPane.getSelectionModel().selectedItemProperty());
    ControlHelper.bindVisibility(btn, booleanBinding);

    // Presses go to testKafkaConnect().
    ControlHelper.addButtonFilter(testKafkaConnectButton, getDialogPane(), e -> testKafkaConnect());
  }

  private void bindKsqldbButton() {
    var btn = (Button) getDialogPane().lookupButton(testKsqldbButton);
    btn.disableProperty()
        .bind(
            tabManager
                .validProperty(GeneralPropertiesView.class, SecurityPropertiesView.class)
                .not());
    final var validKsqldbProperty = tabManager.validProperty(KsqldbPropertiesView.class);
    // Same rule as for Kafka Connect: the button is enabled only when ksqlDB is enabled and its
    // tab is valid.
    final var disableProperty = Bindings.createBooleanBinding(() -> {
            final var ksqldbEnabled = ksqldbView.getViewModel().getEnabled().get();
            final var validKsqldbTab = validKsqldbProperty.get();
            return !ksqldbEnabled || !validKsqldbTab;
          },
          ksqldbView.getViewModel().getEnabled(), validKsqldbProperty);
    btn.disableProperty().bind(disableProperty);

    // Visible only while the selected tab's text equals the ksqlDB tab name.
    var booleanBinding = Bindings.createBooleanBinding(
        () -> tabPane.getSelectionModel().selectedItemProperty().get().getText().equals(KsqldbPropertiesView.TAB_NAME),
        tabPane.getSelectionModel().selectedItemProperty());
    ControlHelper.bindVisibility(btn, booleanBinding);

    ControlHelper.addButtonFilter(testKsqldbButton, getDialogPane(), e -> testKsqldb());
  }

  private void bindSchemaRegistryButton() {
    var btn = (Button) getDialogPane().lookupButton(testSchemaRegistryButton);
    // Starts hidden, before the tab selection binding below takes over.
    btn.setVisible(false);

    final var validSchemaRegistryProperty = tabManager.validProperty(SchemaRegistryPropertiesView.class);
    // Disabled unless Schema Registry is enabled and its tab is valid.
    final var disableProperty = Bindings.createBooleanBinding(() -> {
            final var schemaRegistryEnabled = schemaRegistryView.getViewModel().getEnabled().get();
            final var validSchemaRegistryTab = validSchemaRegistryProperty.get();
            return !schemaRegistryEnabled || !validSchemaRegistryTab;
          },
          schemaRegistryView.getViewModel().getEnabled(), validSchemaRegistryProperty);
    btn.disableProperty().bind(disableProperty);

    // Visible only while the Schema Registry tab is selected.
    var booleanBinding = Bindings.createBooleanBinding(
        () -> tabPane.getSelectionModel().selectedItemProperty().get().getText().equals(SchemaRegistryPropertiesView.TAB_NAME),
        tabPane.getSelectionModel().selectedItemProperty());
    ControlHelper.bindVisibility(btn, booleanBinding);

    ControlHelper.addButtonFilter(testSchemaRegistryButton, getDialogPane(), e -> testSchemaRegistry());
  }

  /**
   * Each test method hands the dialog pane to the matching tabManager test.
   */
  private void testConnection() {
    this.tabManager.testAdminConnections(getDialogPane());
  }

  private void testSchemaRegistry() {
    this.tabManager.testSchemaRegistryConnections(getDialogPane());
  }

  private void testKafkaConnect() {
    this.tabManager.testConnectConnections(getDialogPane());
  }

  private void testKsqldb() {
    this.tabManager.testKsqldbConnections(getDialogPane());
  }

  @FXML
  private void initialize() {
    // Created before tabManager so the same instances go into the tab list and into the button
    // bindings.
    schemaRegistryView = new SchemaRegistryPropertiesView(clusterContext);
    kafkaConnectView = new KafkaConnectPropertiesView(clusterContext);
    ksqldbView = new KsqldbPropertiesView(clusterContext);

    // Five views go to the tab manager in this order, and only the general view also gets the
    // dialog pane.
    tabManager = new ClusterPropertiesTabs(clusterContext, List.of(
        new GeneralPropertiesView(getDialogPane(), clusterContext),
        new SecurityPropertiesView(clusterContext),
        schemaRegistryView,
        kafkaConnectView,
        ksqldbView
    ), services);

    // Reads the cluster name from the shared context, so it must run after that context is
    // available.
    updateTitle();

    for (ClusterPropertiesTab propertiesTab : tabManager.getTabs()) {
      // Each tab's content sits in a scroll pane that fits both width and height, so a large form
      // scrolls rather than getting cut off.
      var scrollPane = new ScrollPane(propertiesTab.getBuilder());
      scrollPane.setFitToHeight(true);
      scrollPane.setFitToWidth(true);
      // The tab text comes from getTabName(); the test button visibility bindings compare against
      // this text.
      var tab = new Tab(propertiesTab.getTabName(), scrollPane);
      tabPane.getTabs().add(tab);
      // Only views of AbstractClusterPropertiesTabView get the size bindings and the
      // "propertiesTab" style class.
      if (propertiesTab instanceof AbstractClusterPropertiesTabView) {
        var cp = (AbstractClusterPropertiesTabView) propertiesTab;
        cp.prefHeightProperty().bind(tabPane.tabMaxHeightProperty());
        cp.prefWidthProperty().bind(tabPane.widthProperty());
        cp.getStyleClass().add("propertiesTab");
      }
    }
    // Runs once, after every tab has been added to the pane.
    tabManager.setAllValues();
  }

  private void updateTitle() {
    // For a cluster named prod, the name replaces %0 to give the title "prod - Cluster
    // Properties"; a null or empty name gives just "Cluster Properties".
    if (!Strings.isNullOrEmpty(clusterContext.getClusterProperties().getName())) {
      setTitle(Localizer.translate("%0 - Cluster Properties", clusterContext.getClusterProperties().getName()));
    } else {
      setTitle(Localizer.translate("Cluster Properties"));
    }
  }
}
