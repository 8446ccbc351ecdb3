/*
 * Holds the OAuth bearer settings for the schema registry as JavaFX properties that
 * SchemaRegistryViewModel copies to and from the saved security model. The credentials source
 * defaults to OAUTHBEARER, the text fields start empty, and the cache expiry buffer starts at 0. A
 * single validator checks the issuer endpoint URL and alone determines the validation status, and
 * testConnection uses the same URL to run a network check.
 */
package com.brabevex.kafkio.gui.cluster.properties.schemaregistry;

import com.brabevex.common.util.TextUtils;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.networktool.HostPortTarget;
import com.brabevex.kafkio.gui.networktool.NetworkToolAction;

import de.saxsys.mvvmfx.utils.validation.FunctionBasedValidator;
import de.saxsys.mvvmfx.utils.validation.ValidationMessage;
import de.saxsys.mvvmfx.utils.validation.ValidationStatus;
import de.saxsys.mvvmfx.utils.validation.Validator;

import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import lombok.Getter;

public class SchemaRegistryOauthModel {

    @Getter
    private final ObjectProperty<security.types.SaslMechanism> credentialsSource = new SimpleObjectProperty<>(security.types.SaslMechanism.OAUTHBEARER);
    @Getter
    private final BooleanProperty oauthEnabled = new SimpleBooleanProperty();

    @Getter
    private final StringProperty accessToken = new SimpleStringProperty("");

    @Getter
    private final StringProperty issuerEndpointUrl = new SimpleStringProperty("");
    @Getter
    private final StringProperty clientId = new SimpleStringProperty("");

    @Getter
    private final StringProperty clientSecret = new SimpleStringProperty("");

    @Getter
    private final StringProperty scope = new SimpleStringProperty("");

    @Getter
    private final StringProperty scopeClaimName = new SimpleStringProperty("");

    @Getter
    private final StringProperty subClaimName = new SimpleStringProperty("");

    @Getter
    private final StringProperty logicalCluster = new SimpleStringProperty("");

    @Getter
    private final StringProperty identityPoolId = new SimpleStringProperty("");

    /**
     * asObject wraps an int property so the value can be read and written as an Integer through
     * getValue and setValue; it starts at 0.
     */
    @Getter
    private final ObjectProperty<Integer> cacheExpiryBufferSeconds = new SimpleIntegerProperty().asObject();

    @Getter
    private final Validator urlValidator;

    private final AppContext services;

    public SchemaRegistryOauthModel(AppContext services) {
        this.services = services;
        // Register URL prefix validator
        this.urlValidator = new FunctionBasedValidator<>(this.issuerEndpointUrl, url -> {
            if (com.google.common.base.Strings.isNullOrEmpty(url) || TextUtils.isHttpUrl(url)) {
                return true;
            }
            return false;
        }, ValidationMessage.error(Localizer.translate("If entering a URL, please enter a valid URL prefixed with \"http://\" or \"https://\".")));
    }

    /**
     * Only the issuer URL rule feeds this status; the other fields are never validated here.
     */
    public final ValidationStatus getValidationStatus() {
        return urlValidator.getValidationStatus();
    }

    /**
     * Test the connection to the issuer endpoint URL from the given view
     */
    public final void testConnection(SchemaRegistryOauthPropertiesView view) {
        final List<HostPortTarget> urls;
        // The issuer URL text is parsed into host and port targets, which the network tool action
        // then checks with the given view as its owner.
        urls = HostPortTarget.parseTargets(issuerEndpointUrl.getValue());

        final NetworkToolAction action;
        (action = new NetworkToolAction(view, services, urls)).execute();
    }
}
