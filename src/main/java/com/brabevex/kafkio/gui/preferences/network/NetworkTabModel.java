/*
 * Holds the proxy fields as properties and loads them from AppSettings' ProxySettings. On every
 * store it writes all of them back, adding a restart warning only when some value differs from
 * before. Two validators apply only while the proxy is enabled: the address must parse as
 * host:port or a URL, and a user name is needed once authentication is on. validateSettings
 * combines them and shows the highest message through the dialog service.
 */
package com.brabevex.kafkio.gui.preferences.network;

import com.brabevex.common.javafx.gui.DialogService;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.common.util.TextUtils;
import com.brabevex.kafkio.gui.preferences.PreferenceTabModel;

import ct.settings.AppSettings;
import ct.settings.ProxySettings;

import de.saxsys.mvvmfx.utils.validation.CompositeValidator;
import de.saxsys.mvvmfx.utils.validation.FunctionBasedValidator;
import de.saxsys.mvvmfx.utils.validation.ValidationMessage;
import de.saxsys.mvvmfx.utils.validation.ValidationStatus;
import de.saxsys.mvvmfx.utils.validation.Validator;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import lombok.Getter;

/**
 * Backing model of the Network tab: the HTTP proxy of the application's own connections, applied
 * at the next start. Without a stored password the start asks for it.
 */
public final class NetworkTabModel implements PreferenceTabModel {

    @Getter
    private final BooleanProperty enabled = new SimpleBooleanProperty();
    @Getter
    private final StringProperty url = new SimpleStringProperty("");
    @Getter
    private final BooleanProperty authenticated = new SimpleBooleanProperty();
    @Getter
    private final StringProperty username = new SimpleStringProperty("");
    @Getter
    private final StringProperty password = new SimpleStringProperty("");
    @Getter
    private final BooleanProperty passwordStored = new SimpleBooleanProperty();

    // held here: the bindings observe the properties weakly
    private final BooleanBinding urlValid = Bindings.createBooleanBinding(() -> !enabled.get() || isValidAddress(url.get()), enabled, url);
    private final BooleanBinding usernameValid = Bindings.createBooleanBinding(
            () -> !enabled.get() || !authenticated.get() || TextUtils.isNotBlank(username.get()), enabled, authenticated, username);
    /**
     * Both bindings are true while the proxy is disabled, so a switched-off proxy never blocks
     * applying; enabled false with a url of "x y" is valid.
     */
    private final Validator urlValidator;
    private final Validator usernameValidator;
    private final DialogService dialogs;
    private final AppSettings settings;
    private final List<String> restartWarnings = new ArrayList<>();

    public NetworkTabModel(DialogService dialogs, AppSettings settings) {
        this.dialogs = dialogs;
        this.settings = settings;
        urlValidator = new FunctionBasedValidator<>(urlValid, Boolean::booleanValue,
                ValidationMessage.error(String.format("%s %n %n %s", Localizer.translate("Network"),
                        Localizer.translate("Please specify the proxy as host:port or as a URL"))));
        usernameValidator = new FunctionBasedValidator<>(usernameValid, Boolean::booleanValue,
                ValidationMessage.error(String.format("%s %n %n %s", Localizer.translate("Network"),
                        Localizer.translate("Please specify the user name of the proxy"))));
    }

    /**
     * The address is host:port or a URL; the port, when given, must be 1 to 65535.
     */
    static boolean isValidAddress(String address) {
        // Blank or null is never valid, although the binding only asks while the proxy is enabled.
        if (TextUtils.isBlank(address)) {
            return false;
        }
        String text = address.trim();
        try {
            URI uri = new URI(text.contains("://") ? text : "http://" + text);
            return uri.getHost() != null && uri.getPort() <= 65535 && uri.getPort() != 0;
        } catch (URISyntaxException e) {
            return false;
        }
    }

    public ValidationStatus urlStatus() {
        return urlValidator.getValidationStatus();
    }

    public ValidationStatus usernameStatus() {
        return usernameValidator.getValidationStatus();
    }

    @Override
    public void setValues() {
        ProxySettings proxy = settings.getProxy();
        enabled.set(proxy.isEnabled());
        // Null stored values become empty strings, so the fields and the comparisons in
        // storeSettings never see null.
        url.set(Objects.requireNonNullElse(proxy.getUrl(), ""));
        authenticated.set(proxy.isAuthenticated());
        username.set(Objects.requireNonNullElse(proxy.getUsername(), ""));
        password.set(Objects.requireNonNullElse(proxy.getPassword(), ""));
        passwordStored.set(proxy.isPasswordStored());
    }

    @Override
    public void storeSettings() {
        ProxySettings proxy = settings.getProxy();
        // Compares the trimmed URL and user name but the untrimmed password, matching how each is
        // written below; a stored url "p:80" against a field " p:80 " counts as unchanged.
        boolean changed = proxy.isEnabled() != enabled.get()
                || !Objects.equals(Objects.requireNonNullElse(proxy.getUrl(), ""), url.get().trim())
                || proxy.isAuthenticated() != authenticated.get()
                || !Objects.equals(Objects.requireNonNullElse(proxy.getUsername(), ""), username.get().trim())
                || !Objects.equals(Objects.requireNonNullElse(proxy.getPassword(), ""), password.get())
                || proxy.isPasswordStored() != passwordStored.get();
        // Every value is written even when nothing changed; only the warning depends on changed.
        proxy.setEnabled(enabled.get());
        proxy.setUrl(url.get().trim());
        proxy.setAuthenticated(authenticated.get());
        proxy.setUsername(username.get().trim());
        // An empty password is stored as null, which setValues reads back as empty, so the next
        // comparison sees no change.
        proxy.setPassword(password.get().isEmpty() ? null : password.get());
        proxy.setPasswordStored(passwordStored.get());
        // Cleared on each store, so only this call's warning remains.
        restartWarnings.clear();
        if (changed) {
            restartWarnings.add(Localizer.translate("The proxy settings apply at the next start"));
        }
    }

    @Override
    public boolean validateSettings() {
        // A new composite is built on each call over the two long-lived validators.
        CompositeValidator validator = new CompositeValidator(urlValidator, usernameValidator);
        ValidationStatus status = validator.getValidationStatus();
        if (!status.isValid()) {
            // A message is shown only if the status has one, but false is returned either way.
            status.getHighestMessage().ifPresent(message -> dialogs.showMessage(null, message.getMessage()));
            return false;
        }
        return true;
    }

    @Override
    public List<String> getRestartWarnings() {
        return restartWarnings;
    }
}
