/*
 * Maps Kafka Connect settings between stored ClusterProperties and a list of per-entry view model
 * bundles. setUp copies the use flag and each stored Security into the bundle at the same index.
 * applyProperties rebuilds the stored list from all bundles in order. Validators from the entry
 * views are gathered into one composite, so the section reports a single status. removeSecurity
 * builds a test context, keeps only the named entry and runs a Kafka Connect connection test on
 * it.
 */
package com.brabevex.kafkio.gui.cluster.properties.kafkaconnect;

import com.brabevex.common.javafx.gui.controls.helpers.ValidatorGroup;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.properties.ClusterPropertiesSection;
import com.brabevex.kafkio.gui.cluster.properties.ConnectionTester;
import com.brabevex.kafkio.gui.cluster.properties.common.HttpEndpointViewModel;
import com.brabevex.kafkio.gui.cluster.properties.common.SslStoreViewModel;
import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.brabevex.kafkio.model.cluster.ClusterProperties;
import com.brabevex.kafkio.model.cluster.Connect;
import com.brabevex.kafkio.model.cluster.Header;
import com.brabevex.kafkio.model.cluster.Security;

import de.saxsys.mvvmfx.utils.validation.CompositeValidator;
import de.saxsys.mvvmfx.utils.validation.ValidationStatus;
import de.saxsys.mvvmfx.utils.validation.Validator;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import lombok.Getter;

public class KafkaConnectSecurityViewModel implements ClusterPropertiesSection {

    /**
     * Also exposed as getEnabled for the section contract.
     */
    @Getter private final BooleanProperty useProperty = new SimpleBooleanProperty();

    public BooleanProperty getEnabled() {
        return useProperty;
    }

    /**
     * Records every validator added, so removeValidators can take the same ones out of the
     * composite.
     */
    private final List<Validator> validators = new ArrayList<>();
    private final ClusterContext context;
    private final AppContext app;
    @Getter private final List<KafkaConnectViewModels> securityViewModels = new ArrayList<>();
    private CompositeValidator validator;

    public KafkaConnectSecurityViewModel(ClusterContext context, AppContext app) {
        this.context = context;
        this.app = app;

        // The composite is created inside this expression and stored in the validator field, which
        // addValidators, removeValidators and getValidationStatus depend on.
        final ValidatorGroup validatorGroup
                = new ValidatorGroup(validator = new CompositeValidator());

    }

    public final void addValidators(List<Validator> list) {
        validators.addAll(list);
        validator.addValidators(list.toArray(new Validator[0]));
    }

    public final void removeValidators() {
        validator.removeValidators(
                validators.toArray(new Validator[0])
        );
    }

    public final ValidationStatus getValidationStatus() {
        return validator.getValidationStatus();
    }

    @Override
    public final void setUp() {
        final Connect connect = context.getClusterProperties().getConnect();
        useProperty.setValue(connect.isUse());

        // securityViewModels must already be filled, in the same order as the stored securities.
        // Entry i reads securities.get(i) when that entry exists; view models without one keep
        // their values. Extra securities are ignored.
        for (int i = 0; i < securityViewModels.size(); i++) {
            KafkaConnectViewModels viewModels = securityViewModels.get(i);
            KafkaConnectNameViewModel nameViewModel = viewModels.getConnectViewModel();
            SslStoreViewModel sslViewModel = viewModels.getTruststoreViewModel();
            HttpEndpointViewModel httpViewModel = viewModels.getHttpEndpointViewModel();

            final List<Security> securities = connect.getSecurities();
            // When securities is null or has no entry i, the view model keeps its current values.
            if (securities != null && i < securities.size()) {
                Security security = securities.get(i);
                useProperty.set(connect.isUse());

                nameViewModel.getName().set(security.getName());
                sslViewModel.getTruststoreEntry().set(security.getTruststoreKeyType());
                sslViewModel.getKeystoreEntry().set(security.getKeystoreKeyType());
                sslViewModel.getTruststorePath().set(security.getTruststoreLocation());
                // The stored truststore and keystore passwords go into the properties named
                // truststoreType and keystoreType, and the private key password goes into
                // keystorePassword. applyProperties uses the same pairing in reverse, so values
                // survive a round trip.
                sslViewModel.getTruststoreType().set(security.getTruststorePassword());
                sslViewModel.getKeystorePath().set(security.getKeystoreLocation());
                sslViewModel.getKeystoreType().set(security.getKeystorePassword());
                sslViewModel.getKeystorePassword().set(security.getKeystorePrivateKeyPassword());
                sslViewModel.getTruststoreEnabled().set(security.isValidateSslEndpointHostname());
                // Two-way SSL maps to keystoreEnabled, which ConnectConfigVBox watches to decide
                // whether to include the keystore validators.
                sslViewModel.getKeystoreEnabled().set(security.isTwoWaySslEnabled());

                httpViewModel.getBasicAuthUserPass().set(security.getBasicAuthUserPass());
                httpViewModel.getUrl().set(security.getUrl());
                // setAll replaces the header list's contents with the converted stored headers.
                httpViewModel.getHeaders().get().setAll(Header.convertFromList(security.getAdditionalHeaders()));
                httpViewModel.getUseProxyIfConfigured().set(security.isUseProxyIfConfigured());
            }
        }
    }

    @Override
    public final ClusterProperties applyProperties(ClusterProperties props) {
        final Connect connect = props.getConnect();
        // Writes into the properties object passed in and returns that same object.
        connect.setUse(useProperty.get());

        List<Security> securities = connect.getSecurities();
        // A null list is replaced with an empty one so the loop below can add to it.
        if (connect.getSecurities() == null) {
            connect.setSecurities(new ArrayList<>());
            securities = connect.getSecurities();
        }
        // Clearing and rebuilding makes the stored list mirror the bundles in order. For example,
        // with 3 stored entries and 2 bundles, 2 remain; with no bundles, the list ends up empty.
        securities.clear();

        for (KafkaConnectViewModels viewModels : securityViewModels) {
            final Security security = new Security();
            security.setName(viewModels.getConnectViewModel().getName().get());

            SslStoreViewModel sslViewModel = viewModels.getTruststoreViewModel();
            HttpEndpointViewModel httpViewModel = viewModels.getHttpEndpointViewModel();

            security.setTruststoreKeyType(sslViewModel.getTruststoreEntry().get());
            security.setTruststoreLocation(sslViewModel.getTruststorePath().get());
            // Same field pairing as in setUp, so the password values return to the Security fields
            // they were read from.
            security.setTruststorePassword(sslViewModel.getTruststoreType().get());
            security.setKeystoreKeyType(sslViewModel.getKeystoreEntry().get());
            security.setKeystoreLocation(sslViewModel.getKeystorePath().get());
            security.setKeystorePassword(sslViewModel.getKeystoreType().get());
            security.setKeystorePrivateKeyPassword(sslViewModel.getKeystorePassword().get());
            security.setValidateSslEndpointHostname(sslViewModel.getTruststoreEnabled().get());
            security.setTwoWaySslEnabled(sslViewModel.getKeystoreEnabled().get());

            security.setUrl(httpViewModel.getUrl().get());
            security.setAdditionalHeaders(Header.convertToList(httpViewModel.getHeaders().get()));
            security.setBasicAuthUserPass(httpViewModel.getBasicAuthUserPass().get());
            security.setUseProxyIfConfigured(httpViewModel.getUseProxyIfConfigured().get());

            securities.add(security);
        }

        return props;
    }

    public final void removeSecurity(KafkaConnectPropertiesView kafkaConnectPropertiesView, String name) {
        // Keep only the security with the given name and test it
        ClusterContext vmContext = ConnectionTester.createClusterContext(this);
        vmContext.getClusterProperties().getConnect().getSecurities().removeIf(mapping -> {
            // The match is exact and case-sensitive, unlike the duplicate-name check. With name
            // "prod", "prod" is kept and "Prod" is removed.
            if (!mapping.getName().equals(name)) {
                return true;
            }

            return false;
        });

        // The test runs against a context holding only the matching entries; if none match, its
        // securities list is empty.
        ConnectionTester.testConnections(app, kafkaConnectPropertiesView, connectionTester ->
            connectionTester.testKafkaConnect(vmContext));
    }

}
