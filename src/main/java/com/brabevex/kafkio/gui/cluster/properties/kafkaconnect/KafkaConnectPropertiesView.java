/*
 * Builds the Kafka Connect tab of the cluster properties dialog, where each Kafka Connect cluster
 * connection gets its own bordered box with "test config" and "remove" links. A list listener on
 * connectBoxes builds the on-screen box for each box added, and refreshConnections then rebuilds
 * the view model's list of security view models from that list in display order. The toggle switch
 * is two-way bound to the view model's use flag. It shows or hides the connections area, and it
 * decides whether each box's validators count toward the tab's validation status.
 */
package com.brabevex.kafkio.gui.cluster.properties.kafkaconnect;

import com.airhacks.afterburner.views.ViewLoader;
import com.brabevex.common.javafx.gui.controls.helpers.ControlHelper;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.properties.AbstractClusterPropertiesTabView;
import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.brabevex.kafkio.model.cluster.ClusterProperties;
import com.brabevex.kafkio.model.cluster.Connect;
import com.brabevex.kafkio.model.cluster.Security;

import de.saxsys.mvvmfx.utils.validation.CompositeValidator;
import de.saxsys.mvvmfx.utils.validation.ValidationStatus;
import de.saxsys.mvvmfx.utils.validation.Validator;

import jakarta.inject.Inject;

import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Separator;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.controlsfx.control.ToggleSwitch;
import org.controlsfx.tools.Borders;

public class KafkaConnectPropertiesView extends AbstractClusterPropertiesTabView<KafkaConnectSecurityViewModel> {

    /**
     * Translated once, when the class is loaded, so a later change of language does not change an
     * already computed tab name.
     */
    public static final String TAB_NAME = Localizer.translate("Kafka Connect");
    
    @FXML private ToggleSwitch useKafkaConnectTggl;
    @FXML private VBox tips;
    @FXML private VBox connectConfigs;
    @FXML private VBox connectsVBox;

    @Inject private AppContext appContext;

    /**
     * Keeps the same order as the view model's security view model list, because
     * refreshConnections copies them across in this order.
     */
    final ObservableList<ConnectConfigVBox> connectBoxes = FXCollections.observableArrayList();

    public KafkaConnectPropertiesView(final ClusterContext clusterContext) {
        // Must be set before load(), because loading the view runs initialize, which reads
        // clusterContext.
        this.clusterContext = clusterContext;
        ViewLoader.view(this)
            .root(this)
            .load();
    }

    @Override
    public String getTabName() {
        return TAB_NAME;
    }

    @Override
    public ValidationStatus validator() {
        return viewModel.getValidationStatus();
    }

    @Override
    public ClusterProperties populateWithSettings(final ClusterProperties clusterProperties) {
        viewModel.applyProperties(clusterProperties);
        return clusterProperties;
    }

    @FXML
    private void initialize() {
        // Created here rather than in the constructor because it needs both clusterContext and the
        // injected appContext.
        viewModel = new KafkaConnectSecurityViewModel(clusterContext, appContext);
        ControlHelper.bindVisibility(tips, appContext.getSettings().getDisplay().showTipsProperty());

        connectBoxes.addListener((final ListChangeListener.Change<? extends ConnectConfigVBox> change) -> {
            // Only the first change in the batch is read, and only a single added box is wrapped.
            // An addAll of two boxes would add nothing to the screen, and a removal has an empty
            // added list, so it skips the block.
            change.next();
            final List<? extends ConnectConfigVBox> addedSubList = change.getAddedSubList();
            if (addedSubList.size() == 1) {
                final ConnectConfigVBox first = addedSubList.getFirst();
                final VBox box = new VBox();
                box.getChildren().add(first);
                
                final Node node = Borders.wrap(box)
                    .lineBorder()
                    .title("Kafka Connect Cluster Connection")
                    .thickness(1)
                    .innerPadding(8)
                    .radius(5, 5, 5, 5)
                    .build()
                    .build();

                final Hyperlink remove = new Hyperlink("remove");
                remove.setOnAction((final ActionEvent event) -> {
                    // The box and its bordered node are removed separately, because the listener
                    // ignores removals. The refresh that follows drops the box's view models and
                    // validators from the view model.
                    connectBoxes.remove(first);
                    connectConfigs.getChildren().remove(node);
                    refreshConnections();
                });

                final Hyperlink testHyperlink = new Hyperlink("test config");
                // The connection name is read from the box's text field when the link is clicked,
                // so it always uses the current name, not the one present when the box was
                // created.
                testHyperlink.setOnAction(event -> 
                    viewModel.removeSecurity(this, first
                        .getKafkaConnectClusterPropertiesView()
                        .connectName()
                        .getText()));

                // The link's disable binding is rebuilt whenever the box's validator list changes,
                // such as when a keystore section is switched on. The direct call covers the
                // validators the box already has.
                first.getValidators().addListener(
                    (InvalidationListener) observable -> bindRemoveValidation(first, testHyperlink));
                bindRemoveValidation(first, testHyperlink);
                
                final HBox hBox = new HBox(testHyperlink, new Separator(Orientation.VERTICAL), remove);
                hBox.getStyleClass().add("text-separator-box");
                hBox.setAlignment(Pos.CENTER_RIGHT);
                VBox.setVgrow(hBox, Priority.ALWAYS);
                box.getChildren().add(hBox);

                // With only one box, both links are hidden. Adding a second box shows the links on
                // every box.
                ControlHelper.bindVisibility(hBox, Bindings.size(connectBoxes).greaterThan(1));
                connectConfigs.getChildren().add(node);
            }
        });

        final Connect connect = clusterContext.getClusterProperties().getConnect();
        // One empty box is created per saved security, or a single box when the list is null or
        // empty, so the tab never opens with zero boxes.
        if (((connect.getSecurities()) != null) &&
            (!connect.getSecurities().isEmpty())) {
            for (final Security s : connect.getSecurities()) {
                addOtherConnect();
            }
        } else {
            addOtherConnect();
        }
        
        this.bindEnabledToggle();
    }

    private void bindRemoveValidation(final ConnectConfigVBox configBox, final Hyperlink removeHyperlink) {
        // A fresh composite is built from the box's current validators, so the link is disabled
        // while any one of them is invalid.
        final CompositeValidator compositeValidator = new CompositeValidator();
        compositeValidator.addValidators(configBox.getValidators().toArray(new Validator[0]));
        removeHyperlink.disableProperty().unbind();
        removeHyperlink.disableProperty().bind(compositeValidator.getValidationStatus().validProperty().not());
    }

    private void bindEnabledToggle() {
        this.useKafkaConnectTggl.selectedProperty().bindBidirectional(viewModel.getUseProperty());

        // subscribe runs once at once with the current value, so the area's visibility and the
        // validators are set up from the start. It runs again on every toggle.
        this.useKafkaConnectTggl.selectedProperty().subscribe((final Boolean useKafkaConnect) -> {
            ControlHelper.setShown(useKafkaConnect, connectsVBox);
            refreshConnections();
        });
    }

    private void setPanesVisible(final Boolean visible, final GridPane... panes) {
        for (final GridPane pane : panes) {
            pane.setVisible(visible);
            pane.setManaged(visible);
        }
    }

    public KafkaConnectSecurityViewModel getViewModel() {
        return this.viewModel;
    }

    @FXML
    private void addOtherConnect() {
        // The box receives the view model's shared list of security view models.
        addConnectBox(new ConnectConfigVBox(
                ((KafkaConnectSecurityViewModel) viewModel).getSecurityViewModels()));
    }

    private void addConnectBox(final ConnectConfigVBox connectBoxVBox) {
        // Adding the box fires the list listener first, which builds the on-screen box before the
        // subscription below is made.
        connectBoxes.add(connectBoxVBox);
        connectBoxVBox.getValidators().subscribe(this::refreshConnections);
        refreshConnections();
    }

    private void refreshConnections() {
        // The view model's validators and security view models are cleared and rebuilt from
        // scratch each time. This keeps removed boxes from leaving behind stale entries.
        viewModel.removeValidators();
        ((KafkaConnectSecurityViewModel)viewModel).getSecurityViewModels().clear();
        connectBoxes.forEach((final ConnectConfigVBox connectBoxVBox) -> {
            ((KafkaConnectSecurityViewModel) viewModel).getSecurityViewModels().add(connectBoxVBox.getViewModels());
            // Validators are only registered while Kafka Connect is on. For example, with two
            // boxes and the toggle off, the list holds two entries but nothing can block
            // validation.
            if (useKafkaConnectTggl.isSelected()) {
                ((KafkaConnectSecurityViewModel) viewModel).addValidators(connectBoxVBox.getValidators());
            }
        });
    }
}
