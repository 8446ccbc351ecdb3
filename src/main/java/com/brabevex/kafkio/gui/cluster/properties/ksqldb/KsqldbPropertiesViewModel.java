package com.brabevex.kafkio.gui.cluster.properties.ksqldb;

import com.brabevex.common.javafx.gui.controls.helpers.ValidatorGroup;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.properties.ConnectionTester;
import com.brabevex.kafkio.gui.cluster.properties.ClusterPropertiesSection;
import com.brabevex.kafkio.gui.cluster.properties.common.HttpEndpointViewModel;
import com.brabevex.kafkio.gui.cluster.properties.common.SslStoreViewModel;
import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.brabevex.kafkio.model.cluster.ClusterProperties;
import com.brabevex.kafkio.model.cluster.EndpointBase;
import com.brabevex.kafkio.model.cluster.Header;
import com.brabevex.kafkio.model.cluster.Ksqldb;
import com.brabevex.kafkio.model.cluster.Security;

import de.saxsys.mvvmfx.utils.validation.CompositeValidator;
import de.saxsys.mvvmfx.utils.validation.ValidationStatus;
import de.saxsys.mvvmfx.utils.validation.Validator;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import lombok.Getter;

/**
 * Connects the ksqlDB section of the cluster properties to the form. setUp copies the saved
 * securities into the entries by position, and applyProperties writes the entries back as a fresh
 * list of securities. Validators from all the forms are collected into one composite, whose status
 * is the section's validation status. removeConfig tests the connection of a single named
 * configuration.
 */
public class KsqldbPropertiesViewModel implements ClusterPropertiesSection {

    @Getter
    private final BooleanProperty useKsqldb = new SimpleBooleanProperty();

    /**
     * Returns the same property as getUseKsqldb.
     */
    public BooleanProperty getEnabled() {
        return useKsqldb;
    }

    private final List<Validator> validators = new ArrayList<>();

    private final ClusterContext clusterContext;
    private final AppContext appContext;

    @Getter
    private final List<KsqldbConfigViewModels> entries = new ArrayList<>();

    private CompositeValidator validator = new CompositeValidator();

    public KsqldbPropertiesViewModel(final ClusterContext clusterContext,
        final AppContext appContext) {
        this.clusterContext = clusterContext;
        this.appContext = appContext;

        new ValidatorGroup(this.validator);
    }

    /**
     * The validators are also kept in a separate list, so clearValidators can later remove them
     * from the composite.
     */
    public final void addValidators(final List<Validator> validators) {
        this.validators.addAll(validators);
        this.validator.addValidators(validators.toArray(new Validator[0]));
    }

    public final void clearValidators() {
        this.validator.removeValidators(this.validators.toArray(new Validator[0]));
    }

    public final ValidationStatus validationStatus() {
        return this.validator.getValidationStatus();
    }

    @Override
    public void setUp() {
        final Ksqldb ksqldb = this.clusterContext.getClusterProperties().getKsqlDb();

        this.useKsqldb.setValue(ksqldb.isUse());

        // Entry i is paired with security i. Entries beyond the saved list are left unchanged, and
        // saved securities beyond the entries are ignored. For example, with 3 entries and 2
        // securities, the third entry keeps its values.
        for (int i = 0; i < this.entries.size(); i++) {
            final KsqldbConfigViewModels configVM = this.entries.get(i);
            final KsqldbClusterViewModel cluster = configVM.getKsqldb();
            final SslStoreViewModel trustStore = configVM.getTruststore();
            final HttpEndpointViewModel http = configVM.getEndpoint();

            final List<Security> securities = ksqldb.getSecurities();

            if (securities != null && i < securities.size()) {
                final Security security = securities.get(i);

                this.useKsqldb.set(ksqldb.isUse());
                cluster.getName().set(security.getName());

                // The properties do not all match the names of the fields they hold.
                // truststoreType holds the truststore password, and keystoreType holds the
                // keystore password. keystorePassword holds the private key password,
                // truststoreEnabled holds hostname validation, and keystoreEnabled holds two-way
                // SSL. applyProperties uses the same mapping in reverse, so the two must be
                // changed together.
                trustStore.getTruststoreEntry().set(security.getTruststoreKeyType());
                trustStore.getKeystoreEntry().set(security.getKeystoreKeyType());
                trustStore.getTruststorePath().set(security.getTruststoreLocation());
                trustStore.getTruststoreType().set(security.getTruststorePassword());

                trustStore.getKeystorePath().set(security.getKeystoreLocation());
                trustStore.getKeystoreType().set(security.getKeystorePassword());
                trustStore.getKeystorePassword().set(security.getKeystorePrivateKeyPassword());

                trustStore.getTruststoreEnabled().set(security.isValidateSslEndpointHostname());
                trustStore.getKeystoreEnabled().set(security.isTwoWaySslEnabled());

                http.getBasicAuthUserPass().set(security.getBasicAuthUserPass());
                http.getUrl().set(security.getUrl());
                http.getHeaders().get().setAll(Header.convertFromList(security.getAdditionalHeaders()));
                http.getUseProxyIfConfigured().set(security.isUseProxyIfConfigured());
            }
        }
    }

    @Override
    public ClusterProperties applyProperties(final ClusterProperties clusterProperties) {
        final Ksqldb ksqldb = clusterProperties.getKsqlDb();
        ksqldb.setUse(this.useKsqldb.get());

        List<Security> securities = ksqldb.getSecurities();
        // A null list is replaced with an empty one. Any existing list is cleared, so the saved
        // securities always match the current entries exactly, in order.
        if (ksqldb.getSecurities() == null) {
            ksqldb.setSecurities(new ArrayList<>());
            securities = ksqldb.getSecurities();
        }
        securities.clear();

        for (int i = 0; i < this.entries.size(); i++) {
            final Security s = new Security();
            // Security is used through its EndpointBase type for the endpoint and SSL setters.
            final EndpointBase e = s;
            final KsqldbConfigViewModels configVM = this.entries.get(i);
            s.setName(configVM.getKsqldb().getName().get());
            final SslStoreViewModel svvm = configVM.getTruststore();
            final HttpEndpointViewModel hp = configVM.getEndpoint();
            e.setTruststoreKeyType(svvm.getTruststoreEntry().get());
            e.setTruststoreLocation(svvm.getTruststorePath().get());
            e.setTruststorePassword(svvm.getTruststoreType().get());
            e.setKeystoreKeyType(svvm.getKeystoreEntry().get());
            e.setKeystoreLocation(svvm.getKeystorePath().get());
            e.setKeystorePassword(svvm.getKeystoreType().get());
            e.setKeystorePrivateKeyPassword(svvm.getKeystorePassword().get());
            e.setValidateSslEndpointHostname(svvm.getTruststoreEnabled().get());
            e.setTwoWaySslEnabled(svvm.getKeystoreEnabled().get());

            e.setUrl(hp.getUrl().get());
            e.setAdditionalHeaders(Header.convertToList(hp.getHeaders().get()));
            e.setBasicAuthUserPass(hp.getBasicAuthUserPass().get());
            e.setUseProxyIfConfigured(hp.getUseProxyIfConfigured().get());

            securities.add(s);
        }

        return clusterProperties;
    }

    public final void removeConfig(final KsqldbPropertiesView form,
        final String configName) {
        final ClusterContext context = ConnectionTester.createClusterContext(this);
        // keep only the configuration with the given name, then test it
        context.getClusterProperties().getKsqlDb().getSecurities().removeIf(security -> {
            // The names must match exactly and with case, unlike the case-insensitive duplicate
            // check. If no security has this name, none is left to test.
            if(!security.getName().equals(configName)) {
                return true;
            }
            return false;
        });    
        ConnectionTester.testConnections(this.appContext, form, t -> t.testKsqldbConnection(context));
    }
}
