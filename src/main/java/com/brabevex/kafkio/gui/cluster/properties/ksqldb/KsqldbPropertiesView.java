/*
 * Builds the ksqlDB tab of the cluster properties dialog, where the user manages a list of
 * connection configs. The constructor loads the FXML into this object, and that load runs
 * initialize, which creates the view model, attaches a listener that wraps each newly added
 * KsqldbConfigVBox in a bordered panel with test and remove links, adds one box per saved security
 * entry (or one default box), and finally binds the enable toggle. Whenever boxes, their
 * validators or the toggle change, refreshConfigs rebuilds the view model's entries and validators
 * from configBoxes, so the view model always mirrors the boxes on screen.
 */
package com.brabevex.kafkio.gui.cluster.properties.ksqldb;

import com.airhacks.afterburner.views.ViewLoader;
import com.brabevex.common.javafx.gui.controls.helpers.ControlHelper;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.properties.AbstractClusterPropertiesTabView;
import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.brabevex.kafkio.model.cluster.ClusterProperties;
import com.brabevex.kafkio.model.cluster.Ksqldb;
import com.brabevex.kafkio.model.cluster.Security;

import de.saxsys.mvvmfx.utils.validation.CompositeValidator;
import de.saxsys.mvvmfx.utils.validation.ValidationStatus;
import de.saxsys.mvvmfx.utils.validation.Validator;

import jakarta.inject.Inject;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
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

/**
 * Provide view to manage list of ksqlDB configurations
 *
 */
public class KsqldbPropertiesView extends AbstractClusterPropertiesTabView<KsqldbPropertiesViewModel> {

    /**
     * Translated once, when the class is loaded, and returned by getTabName.
     */
    public static final String TAB_NAME = Localizer.translate("ksqlDB");

    @FXML
    private ToggleSwitch useKsqldbTggl;

    @FXML
    private VBox tips, ksqldbConfigs, ksqldbVbox;
    @Inject
     private AppContext appContext;

    /**
     * Source of truth for the displayed configs: the listener set up in initialize renders
     * additions, and refreshConfigs pushes the boxes to the view model in list order.
     */
    final ObservableList<KsqldbConfigVBox> configBoxes = FXCollections.observableArrayList();

    public KsqldbPropertiesView(ClusterContext clusterContext) {
        // Must be assigned before load(), because loading runs the FXML initialize method, which
        // reads clusterContext.
        this.clusterContext = clusterContext;
        ViewLoader.view(this).root(this).load();

    }

    @Override
    public String getTabName() {
        return TAB_NAME;
    }

    @Override
    public ValidationStatus validator() {
        // Reflects the view model's composite validator, which refreshConfigs fills only while the
        // toggle is on.
        return viewModel.validationStatus();
    }

    @Override
    public ClusterProperties populateWithSettings(ClusterProperties clusterProperties) {
        // The view model writes into the passed object in place, so the same instance is returned.
        viewModel.applyProperties(clusterProperties);
        return clusterProperties;
    }


    @FXML
    private void initialize() {
        this.viewModel = new KsqldbPropertiesViewModel(clusterContext, appContext);
        ControlHelper.bindVisibility(tips, appContext.getSettings().getGeneral().showTipsProperty());

        this.configBoxes.addListener((ListChangeListener<KsqldbConfigVBox>) c -> {
            // next() must be called to move onto the first change before its added sublist can be
            // read; only that first change is inspected.
            c.next();

            var additions = c.getAddedSubList();
            // Removals give an empty added list and are skipped here; the remove link updates the
            // pane itself.
            if (additions.size() == 1) { //only 1 can be added at a time
                final KsqldbConfigVBox configBox = additions.getFirst();
                VBox toSurround;
                (toSurround = new VBox()).getChildren().add(configBox);

                final Node wrap = Borders.wrap(toSurround)
                        .lineBorder()
                        .title("ksqlDB Cluster Connection")
                        .thickness(1)
                        .innerPadding(8)
                        .radius(5, 5, 5, 5)
                        .build()
                        .build();

                // Link to remove this config
                final Hyperlink removeEntry;
                (removeEntry = new Hyperlink("remove")).setOnAction(e -> {
                    // The list entry goes first, then the bordered wrapper, then a refresh, so the
                    // removed box's entries and validators drop out of the view model.
                    this.configBoxes.remove(configBox);
                    this.ksqldbConfigs.getChildren().remove(wrap);
                    this.refreshConfigs();
                });

                // Link to test config
                final Hyperlink testConfig;
                (testConfig = new Hyperlink("test config")).setOnAction(e -> viewModel.removeConfig(this, configBox.getKsqldbClusterPropertiesView().ksqldbName().getText()));

                // Any change to the box's validator list rebuilds the composite that drives the
                // test link's disabled state.
                configBox.getValidators().addListener((Observable observable) -> {
                    bindTestLinkState(configBox, testConfig);
                });

                // Sets the initial disabled state, since the listener above fires only on later
                // changes.
                bindTestLinkState(configBox, testConfig);

                final HBox linkBox;
                (linkBox = new HBox(testConfig, new Separator(Orientation.VERTICAL), removeEntry)).getStyleClass().add("text-separator-box");
                linkBox.setAlignment(Pos.CENTER_RIGHT);
                VBox.setVgrow(linkBox, Priority.ALWAYS);
                toSurround.getChildren().add(linkBox);
                //Only show the links while more than one config exists
                ControlHelper.bindVisibility(linkBox, Bindings.size(this.configBoxes).greaterThan(1));
                // Added last, so the wrapper already contains both the config box and its link row
                // when it appears.
                this.ksqldbConfigs.getChildren().add(wrap);
            }
        });

        // Render saved ksqldb configs
        final Ksqldb ksqlDb;
        // With saved securities, one box is added per entry, for example three entries give three
        // boxes; a null or empty list still yields one default box.
        if ((ksqlDb = clusterContext.getClusterProperties().getKsqlDb()).getSecurities() != null &&
                !ksqlDb.getSecurities().isEmpty()) {
            for (Security security : ksqlDb.getSecurities()) {
                this.addOtherKsqlDb();
            }
        } else {
            // Render default settings
            addOtherKsqlDb();
        }

        // Runs after the boxes exist, because the toggle subscription fires at once and calls
        // refreshConfigs.
        bindToggle();
    }

    /**
     * Builds a fresh composite from the box's current validators, so the link is enabled only
     * while every one of them is valid; the old binding is released before the new one is
     * attached.
     */
    private void bindTestLinkState(KsqldbConfigVBox configBox, Hyperlink link) {
        final CompositeValidator compositeValidator;
        (compositeValidator = new CompositeValidator())
                .addValidators(configBox.getValidators().toArray(new Validator[0]));

        // Unbind the previous state first
        link.disableProperty().unbind();
        // Then, bind the current compositeValidator state
        link.disableProperty().bind(compositeValidator.getValidationStatus().validProperty().not());
    }

    /**
     * Bind the toggle to the view model and show or hide the configs
     */
    private void bindToggle() {
        // Bidirectional binding makes the toggle take the view model's current value and keeps
        // both in sync afterwards.
        this.useKsqldbTggl.selectedProperty().bindBidirectional(viewModel.getUseKsqldb());
        // subscribe runs immediately with the current value and again on each change, showing or
        // hiding the configs and re-running refreshConfigs so validators count only while ksqlDB
        // is enabled.
        this.useKsqldbTggl.selectedProperty().subscribe(arg -> {
            ControlHelper.setShown(arg, ksqldbVbox);
            this.refreshConfigs();
        });
    }


    /**
     * Toggles both visibility and managed state, so hidden panes also give up their layout space.
     */
    private void setPanesVisible(Boolean aBoolean, GridPane... panes) {
        for (GridPane pane : panes) {
            pane.setVisible(aBoolean);
            pane.setManaged(aBoolean);
        }
    }


    public KsqldbPropertiesViewModel getViewModel() {
        return viewModel;
    }

    @FXML
    private void addOtherKsqlDb() {
        // Each new box is built from the view model's shared entries list.
        this.addConfigBox(new KsqldbConfigVBox(viewModel.getEntries()));
    }

    private void addConfigBox(final KsqldbConfigVBox ksqldbConfigVBox) {
        // Adding to the list triggers the listener in initialize, which renders the box.
        this.configBoxes.add(ksqldbConfigVBox);
        // Bind active validation
        ksqldbConfigVBox.getValidators().subscribe(this::refreshConfigs);

        this.refreshConfigs();
    }

    /**
     * Rebuilds from scratch: validators and entries are cleared, then refilled in configBoxes
     * order, and validators are added only while the toggle is selected, so a disabled ksqlDB tab
     * cannot fail validation.
     */
    private void refreshConfigs() {
        this.viewModel.clearValidators();
        viewModel.getEntries().clear();
        this.configBoxes.forEach(kafkaConfigVBox -> {
            viewModel.getEntries().add(kafkaConfigVBox.getViewModels());

            // Refresh validations
            if (this.useKsqldbTggl.isSelected()) {
                viewModel.addValidators(kafkaConfigVBox.getValidators());
            }

        });

    }
}
