/*
 * Moves the Kafka client security of a cluster between ClusterSecurity and bindable properties.
 * setUp reads the cluster context's stored settings into the properties that the Security tab
 * binds, and applyProperties writes them back into a given ClusterProperties. The SSL store values
 * go through the SslStoreViewModel that is shared with the TruststorePropertiesView, so both see
 * the same values. The tab supplies the validators, clearing and adding them as the type or
 * two-way SSL changes, and getValidationStatus reports the combined result.
 */
package com.brabevex.kafkio.gui.cluster.properties.security;

import com.brabevex.kafkio.gui.cluster.properties.ClusterPropertiesSection;
import com.brabevex.kafkio.gui.cluster.properties.common.SslStoreViewModel;
import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.brabevex.kafkio.model.cluster.ClusterProperties;
import com.brabevex.kafkio.model.cluster.ClusterSecurity;

import ct.security.SecurityType;

import de.saxsys.mvvmfx.utils.validation.CompositeValidator;
import de.saxsys.mvvmfx.utils.validation.ValidationStatus;
import de.saxsys.mvvmfx.utils.validation.Validator;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import lombok.Getter;

/**
 * Copies the Kafka client security of a cluster (protocol, SASL, JAAS, Kerberos service name and
 * the SSL stores) between ClusterSecurity and bindable properties.
 */
public class SecurityViewModel implements ClusterPropertiesSection {

    @Getter
    private final ObjectProperty<SecurityType> securityType = new SimpleObjectProperty<>(SecurityType.PLAINTEXT);
    @Getter
    private final StringProperty saslMechanism = new SimpleStringProperty("");
    @Getter
    private final StringProperty jaasConfig = new SimpleStringProperty("");
    @Getter
    private final StringProperty saslCallbackHandlerClass = new SimpleStringProperty("");
    @Getter
    private final StringProperty saslLoginCallbackHandlerClass = new SimpleStringProperty("");
    @Getter
    private final StringProperty kerberosServiceName = new SimpleStringProperty("");

    /**
     * Keeps exactly the validators that were added, so clearValidators can take those same ones
     * out of the composite.
     */
    private final List<Validator> validators = new ArrayList<>();
    private final CompositeValidator compositeValidator = new CompositeValidator();
    private final ClusterContext clusterContext;
    private final SslStoreViewModel sslModel;

    public SecurityViewModel(ClusterContext clusterContext, SslStoreViewModel sslModel) {
        this.clusterContext = clusterContext;
        this.sslModel = sslModel;
    }

    public final void addValidators(List<Validator> validators) {
        this.validators.addAll(validators);
        // Converted to an array for the composite's varargs method.
        compositeValidator.addValidators(validators.toArray(new Validator[0]));
    }

    public final void clearValidators() {
        // Removes the validators from the composite before clearing the list; doing it the other
        // way round would leave them in the composite.
        compositeValidator.removeValidators(validators.toArray(new Validator[0]));
        validators.clear();
    }

    public final ValidationStatus getValidationStatus() {
        return compositeValidator.getValidationStatus();
    }

    @Override
    public final void setUp() {
        // Reads from the cluster context's stored properties, not from a passed object.
        ClusterSecurity security = clusterContext.getClusterProperties().getSecurity();
        securityType.set(security.getSecurityType());
        saslMechanism.set(security.getSaslType());
        jaasConfig.set(security.getJaasConfig());
        saslCallbackHandlerClass.set(security.getSaslCallbackHandlerClass());
        saslLoginCallbackHandlerClass.set(security.getSaslLoginCallbackHandlerClass());
        kerberosServiceName.set(security.getKerberosServiceName());

        // the same property-to-field pairs as the other tabs' SSL stores (see SslStoreViewModel)
        sslModel.getTruststoreEntry().set(security.getTruststoreKeyType());
        sslModel.getTruststorePath().set(security.getTruststoreLocation());
        sslModel.getTruststoreType().set(security.getTruststorePassword());
        sslModel.getKeystoreEntry().set(security.getKeystoreKeyType());
        sslModel.getKeystorePath().set(security.getKeystoreLocation());
        sslModel.getKeystoreType().set(security.getKeystorePassword());
        sslModel.getKeystorePassword().set(security.getKeystorePrivateKeyPassword());
        sslModel.getTruststoreEnabled().set(security.isValidateSslEndpointHostname());
        sslModel.getKeystoreEnabled().set(security.isTwoWaySslEnabled());
    }

    @Override
    public final ClusterProperties applyProperties(ClusterProperties clusterProperties) {
        // Writes into the passed object's security section and returns that same object.
        ClusterSecurity security = clusterProperties.getSecurity();
        security.setSecurityType(securityType.get());
        security.setSaslType(saslMechanism.get());
        security.setJaasConfig(jaasConfig.get());
        security.setSaslCallbackHandlerClass(saslCallbackHandlerClass.get());
        security.setSaslLoginCallbackHandlerClass(saslLoginCallbackHandlerClass.get());
        security.setKerberosServiceName(kerberosServiceName.get());

        security.setTruststoreKeyType(sslModel.getTruststoreEntry().get());
        security.setTruststoreLocation(sslModel.getTruststorePath().get());
        security.setTruststorePassword(sslModel.getTruststoreType().get());
        security.setKeystoreKeyType(sslModel.getKeystoreEntry().get());
        security.setKeystoreLocation(sslModel.getKeystorePath().get());
        security.setKeystorePassword(sslModel.getKeystoreType().get());
        security.setKeystorePrivateKeyPassword(sslModel.getKeystorePassword().get());
        security.setValidateSslEndpointHostname(sslModel.getTruststoreEnabled().get());
        security.setTwoWaySslEnabled(sslModel.getKeystoreEnabled().get());
        return clusterProperties;
    }
}
