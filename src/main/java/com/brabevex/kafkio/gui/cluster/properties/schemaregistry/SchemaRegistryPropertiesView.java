/*
 * Builds the Schema Registry tab of the cluster properties. Loading the FXML in the constructor
 * injects the fields and AppContext and calls initialize, which builds the endpoint, store and
 * OAuth sub-views and then the view model from their models. clusterContext must be set before
 * load, because initialize passes it to the view model. refreshValidators rebuilds the validator
 * set whenever the use switch or the key store toggle changes, and populateWithSettings writes the
 * view model into the given properties.
 */
package com.brabevex.kafkio.gui.cluster.properties.schemaregistry;

import com.airhacks.afterburner.views.ViewLoader;
import com.brabevex.common.javafx.gui.controls.helpers.ControlHelper;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.properties.AbstractClusterPropertiesTabView;
import com.brabevex.kafkio.gui.cluster.properties.common.HttpEndpointPropertiesView;
import com.brabevex.kafkio.gui.cluster.properties.common.TruststoreNotes;
import com.brabevex.kafkio.gui.cluster.properties.common.TruststorePropertiesView;
import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.brabevex.kafkio.model.cluster.ClusterProperties;

import de.saxsys.mvvmfx.utils.validation.ValidationStatus;
import de.saxsys.mvvmfx.utils.validation.Validator;

import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.layout.VBox;

import org.controlsfx.control.ToggleSwitch;

/**
 * Schema Registry tab: a use switch, the endpoint URL(s) with basic auth and headers, the trust
 * and key stores and the OAuth bearer settings.
 */
public class SchemaRegistryPropertiesView extends AbstractClusterPropertiesTabView<SchemaRegistryViewModel> {

    public static final String TAB_NAME = Localizer.translate("Schema Registry");

    @FXML
    private ToggleSwitch useSchemaRegistryTggl;
    @FXML
    private VBox tips;
    @FXML
    private VBox schemaRegistryVBox;

    @Inject
    private AppContext appContext;

    private TruststorePropertiesView truststoreView;
    private SchemaRegistryOauthModel oauthModel;

    public SchemaRegistryPropertiesView(ClusterContext clusterContext) {
        // Set before load, since load runs initialize, which reads it.
        this.clusterContext = clusterContext;
        ViewLoader.view(this).root(this).load();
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
    public ClusterProperties populateWithSettings(ClusterProperties clusterProperties) {
        // Writes into the passed object and returns that same object.
        viewModel.applyProperties(clusterProperties);
        return clusterProperties;
    }

    public SchemaRegistryViewModel getViewModel() {
        return viewModel;
    }

    @FXML
    private void initialize() {
        // Tips show only while the display setting for tips is on.
        ControlHelper.bindVisibility(tips, appContext.getSettings().getDisplay().showTipsProperty());

        HttpEndpointPropertiesView endpointView = new HttpEndpointPropertiesView(true);
        truststoreView = new TruststorePropertiesView();
        // the notes name the Schema Registry client settings: schema.registry.ssl.truststore.location, ...
        TruststoreNotes.setNotes(truststoreView, "schema.registry.");
        oauthModel = new SchemaRegistryOauthModel(appContext);
        SchemaRegistryOauthPropertiesView oauthView = new SchemaRegistryOauthPropertiesView(oauthModel);
        schemaRegistryVBox.getChildren().addAll(endpointView, truststoreView, oauthView);

        // Built after the sub-views, because it takes their models.
        viewModel = new SchemaRegistryViewModel(clusterContext, oauthModel, truststoreView.getViewModel(), endpointView.getViewModel());

        useSchemaRegistryTggl.selectedProperty().bindBidirectional(viewModel.getUseSchemaRegistryProperty());
        // subscribe calls the consumer at once with the current value, so visibility and
        // validators match the loaded setting from the start, and again on every toggle.
        useSchemaRegistryTggl.selectedProperty().subscribe(use -> {
            ControlHelper.setShown(use, schemaRegistryVBox);
            refreshValidators();
        });
        // Called only on later changes, so turning two-way SSL on or off adds or drops the key
        // store validators.
        truststoreView.getViewModel().getKeystoreEnabled().subscribe(this::refreshValidators);
    }

    /**
     * As on the Kafka Connect tab: the store files and the OAuth issuer URL count only while the
     * Schema Registry is used, the key store only with two-way SSL.
     */
    private void refreshValidators() {
        // Always cleared first so repeated calls never stack validators; when the registry is off
        // nothing is added back.
        viewModel.clearValidators();
        if (useSchemaRegistryTggl.isSelected()) {
            // A copy, so adding the key store and URL validators leaves the chooser's own list
            // untouched.
            List<Validator> validators = new ArrayList<>(truststoreView.truststoreLocationChooser().getValidators());
            if (truststoreView.getViewModel().getKeystoreEnabled().get()) {
                validators.addAll(truststoreView.keystoreLocationChooser().getValidators());
            }
            // Counted whenever the registry is used, whatever the OAuth switch shows.
            validators.add(oauthModel.getUrlValidator());
            viewModel.addValidators(validators);
        }
    }
}
