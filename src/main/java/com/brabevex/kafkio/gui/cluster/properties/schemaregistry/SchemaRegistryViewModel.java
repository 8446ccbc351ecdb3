/*
 * Maps the schema registry section of the cluster properties to and from three sub-models (SSL
 * stores, HTTP endpoint, OAuth) plus the enable flag. setUp copies the saved
 * SchemaRegistrySecurity from the cluster context into the models, and applyProperties copies the
 * models back into a given ClusterProperties, field by field, in the same grouping. Validation
 * runs through one composite: a ValidatorGroup adds or removes the endpoint validator as the
 * enable flag changes, and callers can add or clear further validators.
 */
package com.brabevex.kafkio.gui.cluster.properties.schemaregistry;

import com.brabevex.common.javafx.gui.controls.helpers.ValidatorGroup;
import com.brabevex.kafkio.gui.cluster.properties.ClusterPropertiesSection;
import com.brabevex.kafkio.gui.cluster.properties.common.HttpEndpointViewModel;
import com.brabevex.kafkio.gui.cluster.properties.common.SslStoreViewModel;
import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.brabevex.kafkio.model.cluster.ClusterProperties;
import com.brabevex.kafkio.model.cluster.Header;
import com.brabevex.kafkio.model.cluster.SchemaRegistrySecurity;

import de.saxsys.mvvmfx.utils.validation.CompositeValidator;
import de.saxsys.mvvmfx.utils.validation.ValidationStatus;
import de.saxsys.mvvmfx.utils.validation.Validator;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import lombok.Getter;

public class SchemaRegistryViewModel implements ClusterPropertiesSection {
    @Getter
    private final BooleanProperty useSchemaRegistryProperty = new SimpleBooleanProperty();

    /**
     * Same property as the Lombok getter, exposed under the name the section contract uses.
     */
    public BooleanProperty getEnabled() {
        return useSchemaRegistryProperty;
    }

    /**
     * Records every validator passed to addValidators so clearValidators can remove them from the
     * composite again.
     */
    private final List<Validator> validators = new ArrayList<>();
    private final ClusterContext clusterContext;
    private final SchemaRegistryOauthModel oauthModel;
    private final SslStoreViewModel sslModel;
    private final HttpEndpointViewModel authModel;
    private CompositeValidator compositeValidator;

    public SchemaRegistryViewModel(ClusterContext clusterContext, SchemaRegistryOauthModel oauthModel, SslStoreViewModel sslModel, HttpEndpointViewModel authModel) {
        this.compositeValidator = new CompositeValidator();
        this.oauthModel = oauthModel;
        this.sslModel = sslModel;
        this.authModel = authModel;
        this.clusterContext = clusterContext;

        // The group switches the endpoint validator in the composite according to the enable flag;
        // the listener fires only on changes, so with the default false nothing is added until the
        // flag becomes true, for example when setUp loads a saved enabled state.
        final ValidatorGroup validatorGroup = new ValidatorGroup(compositeValidator);
        this.useSchemaRegistryProperty.addListener((observableValue, aBoolean, newValue) -> {
            validatorGroup.setValidators(newValue,
                    authModel.getValidator()
            );
        });
    }

    /**
     * Validators go both into the tracking list and into the composite, whose status
     * getValidationStatus reports.
     */
    public final void addValidators(final List<Validator> validators) {
        this.validators.addAll(validators);
        this.compositeValidator.addValidators(validators.toArray(new Validator[0]));
    }

    public final void clearValidators() {
        // Removes from the composite every validator recorded in the tracking list; the ones the
        // ValidatorGroup manages are left alone.
        this.compositeValidator.removeValidators(validators.toArray(new Validator[0]));
    }

    public final ValidationStatus getValidationStatus() {
        return this.compositeValidator.getValidationStatus();
    }


    @Override
    public final void setUp() {
        // The saved security object and its OAuth block are dereferenced directly, so both must be
        // non-null when setUp runs.
        final SchemaRegistrySecurity security = this.clusterContext.getClusterProperties().getConfluentSchemaRegistrySecurity();

        sslModel.getTruststoreEntry().set(security.getTruststoreKeyType());
        sslModel.getKeystoreEntry().set(security.getKeystoreKeyType());
        sslModel.getTruststorePath().set(security.getTruststoreLocation());
        sslModel.getTruststoreType().set(security.getTruststorePassword());
        sslModel.getKeystorePath().set(security.getKeystoreLocation());
        sslModel.getKeystoreType().set(security.getKeystorePassword());
        sslModel.getKeystorePassword().set(security.getKeystorePrivateKeyPassword());
        sslModel.getTruststoreEnabled().set(security.isValidateSslEndpointHostname());
        sslModel.getKeystoreEnabled().set(security.isTwoWaySslEnabled());
        // Setting the flag here triggers the listener registered in the constructor, which updates
        // the endpoint validator.
        useSchemaRegistryProperty.set(security.isUseSchemaRegistry());

        authModel.getBasicAuthUserPass().set(security.getBasicAuthUserPass());
        authModel.getUrl().set(security.getUrl());
        // setAll replaces the current header rows with the converted saved list instead of
        // appending to them.
        authModel.getHeaders().get().setAll(Header.convertFromList(security.getAdditionalHeaders()));
        authModel.getUseProxyIfConfigured().set(security.isUseProxyIfConfigured());

        final SchemaRegistrySecurity.OauthProperties oauth;
        oauthModel.getOauthEnabled().set((oauth = security.getOauth()).isOauthEnabled());
        oauthModel.getCredentialsSource().set(oauth.getBearerAuthCredentialsSource());
        oauthModel.getAccessToken().set(oauth.getBearerAuthAccessToken());
        oauthModel.getIssuerEndpointUrl().set(oauth.getBearerAuthIssuerEndpointUrl());
        oauthModel.getClientId().set(oauth.getBearerAuthClientId());
        oauthModel.getClientSecret().set(oauth.getBearerAuthClientSecret());
        oauthModel.getScope().set(oauth.getBearerAuthScope());
        oauthModel.getScopeClaimName().set(oauth.getBearerAuthScopeClaimName());
        oauthModel.getSubClaimName().set(oauth.getBearerAuthSubClaimName());
        oauthModel.getLogicalCluster().set(oauth.getBearerAuthLogicalCluster());
        oauthModel.getIdentityPoolId().set(oauth.getBearerAuthIdentityPoolId());
        // setValue is used because the property holds an Integer object rather than a primitive
        // int.
        oauthModel.getCacheExpiryBufferSeconds().setValue(oauth.getBearerAuthCacheExpiryBufferSeconds());
    }

    @Override
    public final ClusterProperties applyProperties(final ClusterProperties clusterProperties) {
        // Writes into the passed object in place and returns that same instance.
        SchemaRegistrySecurity schemaRegistrySecurity;

        (schemaRegistrySecurity = clusterProperties.getConfluentSchemaRegistrySecurity())
                .setTruststoreKeyType(sslModel.getTruststoreEntry().getValue());
        schemaRegistrySecurity.setTruststoreLocation(sslModel.getTruststorePath().get());
        schemaRegistrySecurity.setTruststorePassword(sslModel.getTruststoreType().get());
        schemaRegistrySecurity.setKeystoreKeyType(sslModel.getKeystoreEntry().getValue());
        schemaRegistrySecurity.setKeystoreLocation(sslModel.getKeystorePath().get());
        schemaRegistrySecurity.setKeystorePassword(sslModel.getKeystoreType().get());
        schemaRegistrySecurity.setKeystorePrivateKeyPassword(sslModel.getKeystorePassword().get());
        schemaRegistrySecurity.setValidateSslEndpointHostname(sslModel.getTruststoreEnabled().get());
        schemaRegistrySecurity.setTwoWaySslEnabled(sslModel.getKeystoreEnabled().get());
        // Stores the enable flag whether or not the rest of the section is filled in.
        schemaRegistrySecurity.setUseSchemaRegistry(this.getUseSchemaRegistryProperty().get());

        schemaRegistrySecurity.setUrl(authModel.getUrl().get());
        // Headers are converted back from the observable rows into the list form the model stores.
        schemaRegistrySecurity.setAdditionalHeaders(Header.convertToList(authModel.getHeaders().get()));
        schemaRegistrySecurity.setBasicAuthUserPass(authModel.getBasicAuthUserPass().get());
        schemaRegistrySecurity.setUseProxyIfConfigured(authModel.getUseProxyIfConfigured().get());

        final SchemaRegistrySecurity.OauthProperties oauth;
        (oauth = schemaRegistrySecurity.getOauth()).setOauthEnabled(oauthModel.getOauthEnabled().get());
        oauth.setBearerAuthCredentialsSource(oauthModel.getCredentialsSource().getValue());
        oauth.setBearerAuthAccessToken(oauthModel.getAccessToken().get());
        oauth.setBearerAuthIssuerEndpointUrl(oauthModel.getIssuerEndpointUrl().get());
        oauth.setBearerAuthClientId(oauthModel.getClientId().get());
        oauth.setBearerAuthClientSecret(oauthModel.getClientSecret().get());
        oauth.setBearerAuthScope(oauthModel.getScope().get());
        oauth.setBearerAuthScopeClaimName(oauthModel.getScopeClaimName().get());
        oauth.setBearerAuthSubClaimName(oauthModel.getSubClaimName().get());
        oauth.setBearerAuthLogicalCluster(oauthModel.getLogicalCluster().get());
        oauth.setBearerAuthIdentityPoolId(oauthModel.getIdentityPoolId().get());
        // Written through getValue, so the Integer object is passed on as-is.
        oauth.setBearerAuthCacheExpiryBufferSeconds(oauthModel.getCacheExpiryBufferSeconds().getValue());

        // The caller receives the same instance it passed in, now updated.
        return clusterProperties;
    }
}
