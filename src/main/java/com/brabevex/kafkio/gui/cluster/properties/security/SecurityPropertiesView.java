/*
 * Builds the Security tab of the cluster properties. The constructor sets clusterContext and then
 * loads the FXML, whose initialize adds a TruststorePropertiesView to the SSL box, builds the view
 * model around that view's store model and binds each control both ways. Choosing a security type
 * shows or hides the SASL grid and the SSL box and rebuilds the validators. The store file
 * validators count only for SSL types, and the key store ones only with two-way SSL.
 */
package com.brabevex.kafkio.gui.cluster.properties.security;

import com.airhacks.afterburner.views.ViewLoader;
import com.brabevex.common.javafx.gui.controls.InfoTextField;
import com.brabevex.common.javafx.gui.controls.helpers.ControlHelper;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.cluster.properties.AbstractClusterPropertiesTabView;
import com.brabevex.kafkio.gui.cluster.properties.common.TruststoreNotes;
import com.brabevex.kafkio.gui.cluster.properties.common.TruststorePropertiesView;
import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.brabevex.kafkio.model.cluster.ClusterProperties;

import ct.security.SecurityType;

import de.saxsys.mvvmfx.utils.validation.ValidationStatus;
import de.saxsys.mvvmfx.utils.validation.Validator;

import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextArea;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

/**
 * Security tab: the Kafka client's security protocol, its SASL settings (mechanism, JAAS config,
 * callback handlers, Kerberos service name) and, for SSL, the trust and key stores.
 */
public class SecurityPropertiesView extends AbstractClusterPropertiesTabView<SecurityViewModel> {

    public static final String TAB_NAME = Localizer.translate("Security");

    /**
     * The mechanism choices are plain strings, so they bind straight to the view model's string
     * property.
     */
    private static final List<String> SASL_MECHANISMS =
            List.of("PLAIN", "SCRAM-SHA-256", "SCRAM-SHA-512", "GSSAPI", "OAUTHBEARER");

    @FXML
    private ComboBox<SecurityType> securityType;
    @FXML
    private GridPane saslGrid;
    @FXML
    private ComboBox<String> saslMechanism;
    @FXML
    private TextArea jaasConfig;
    @FXML
    private InfoTextField saslCallbackHandlerClass;
    @FXML
    private InfoTextField saslLoginCallbackHandlerClass;
    @FXML
    private InfoTextField kerberosServiceName;
    @FXML
    private VBox sslBox;

    private TruststorePropertiesView truststoreView;

    public SecurityPropertiesView(ClusterContext clusterContext) {
        this.clusterContext = clusterContext;
        // clusterContext is set first, since load runs initialize, which reads it.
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
        viewModel.applyProperties(clusterProperties);
        return clusterProperties;
    }

    @FXML
    private void initialize() {
        truststoreView = new TruststorePropertiesView();
        // the notes name the Kafka client settings: ssl.truststore.location, ...
        TruststoreNotes.setNotes(truststoreView, "");
        sslBox.getChildren().add(truststoreView);
        // Built after the store view, because it takes that view's model.
        viewModel = new SecurityViewModel(clusterContext, truststoreView.getViewModel());

        securityType.getItems().setAll(SecurityType.values());
        securityType.valueProperty().bindBidirectional(viewModel.getSecurityType());
        saslMechanism.getItems().setAll(SASL_MECHANISMS);
        saslMechanism.valueProperty().bindBidirectional(viewModel.getSaslMechanism());
        jaasConfig.textProperty().bindBidirectional(viewModel.getJaasConfig());
        saslCallbackHandlerClass.textProperty().bindBidirectional(viewModel.getSaslCallbackHandlerClass());
        saslLoginCallbackHandlerClass.textProperty().bindBidirectional(viewModel.getSaslLoginCallbackHandlerClass());
        kerberosServiceName.textProperty().bindBidirectional(viewModel.getKerberosServiceName());

        // subscribe runs at once with the current type and again on each change; a type that is
        // both SASL and SSL shows both sections.
        viewModel.getSecurityType().subscribe(type -> {
            ControlHelper.setShown(type.isSasl(), saslGrid);
            ControlHelper.setShown(type.isSsl(), sslBox);
            refreshValidators();
        });
        // Called only on later changes, adding or dropping the key store validators.
        truststoreView.getViewModel().getKeystoreEnabled().subscribe(this::refreshValidators);
    }

    /**
     * The store files count only while SSL is used, the key store only with two-way SSL.
     */
    private void refreshValidators() {
        // Cleared first so repeated calls never stack validators; a non-SSL type leaves none at
        // all.
        viewModel.clearValidators();
        if (viewModel.getSecurityType().get().isSsl()) {
            List<Validator> validators = new ArrayList<>(truststoreView.truststoreLocationChooser().getValidators());
            if (truststoreView.getViewModel().getKeystoreEnabled().get()) {
                validators.addAll(truststoreView.keystoreLocationChooser().getValidators());
            }
            viewModel.addValidators(validators);
        }
    }
}
