/*
 * Holds the tab's three text fields as properties and loads them from AppPreferences. On store it
 * writes a trimmed KerberosSettings back only when that differs from the stored one. Realm and KDC
 * must be both blank or both filled; one validator checks this, the view decorates its status and
 * validateSettings reports it in a dialog. A successful write adds a restart warning, while a
 * BackingStoreException is logged and shown and adds none.
 */
package com.brabevex.kafkio.gui.preferences.kerberos;

import com.brabevex.common.javafx.gui.DialogService;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.common.util.TextUtils;
import com.brabevex.kafkio.gui.preferences.PreferenceTabModel;

import ct.prefs.AppPreferences;
import ct.prefs.KerberosSettings;

import de.saxsys.mvvmfx.utils.validation.FunctionBasedValidator;
import de.saxsys.mvvmfx.utils.validation.ValidationMessage;
import de.saxsys.mvvmfx.utils.validation.ValidationStatus;
import de.saxsys.mvvmfx.utils.validation.Validator;

import java.util.ArrayList;
import java.util.List;
import java.util.prefs.BackingStoreException;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

/**
 * Backing model of the Kerberos tab: the krb5 configuration file, realm and KDC, kept in the
 * preferences and set as system properties at the next start.
 */
@Slf4j
public final class KerberosTabModel implements PreferenceTabModel {

    @Getter
    private final StringProperty configPath = new SimpleStringProperty("");
    @Getter
    private final StringProperty realm = new SimpleStringProperty("");
    @Getter
    private final StringProperty kdc = new SimpleStringProperty("");

    // held here: the bindings observe the properties weakly
    private final BooleanBinding realmKdcValid = Bindings.createBooleanBinding(
            () -> TextUtils.isBlank(realm.get()) == TextUtils.isBlank(kdc.get()), realm, kdc);
    /**
     * Example: realm filled and KDC blank gives false; both blank or both filled give true, as
     * judged by TextUtils.isBlank.
     */
    private final Validator realmKdcValidator;
    private final DialogService dialogs;
    private final AppPreferences preferences;
    private final List<String> restartWarnings = new ArrayList<>();

    public KerberosTabModel(DialogService dialogs, AppPreferences preferences) {
        this.dialogs = dialogs;
        this.preferences = preferences;
        // Java takes the realm only with the KDC, and the KDC only with the realm
        realmKdcValidator = new FunctionBasedValidator<>(realmKdcValid, Boolean::booleanValue,
                ValidationMessage.error(String.format("%s %n %n %s", Localizer.translate("Kerberos"),
                        Localizer.translate("Please specify both the realm and the KDC, or neither"))));
    }

    /**
     * Null becomes the empty string, so a KerberosSettings built here never gets null values.
     */
    private static String trim(String text) {
        return text == null ? "" : text.trim();
    }

    public ValidationStatus realmKdcStatus() {
        return realmKdcValidator.getValidationStatus();
    }

    @Override
    public void setValues() {
        KerberosSettings settings = preferences.getKerberosSettings();
        // Stored values go in as they are; trimming happens only on store.
        configPath.set(settings.getConfigPath());
        realm.set(settings.getRealm());
        kdc.set(settings.getKdc());
    }

    @Override
    public void storeSettings() {
        KerberosSettings stored = preferences.getKerberosSettings();
        // Built from trimmed text, so an edit that only adds surrounding spaces can compare equal
        // to what is stored.
        KerberosSettings settings = new KerberosSettings(trim(configPath.get()), trim(realm.get()), trim(kdc.get()));
        // Cleared before the early return, so an unchanged store keeps no warning from an earlier
        // call.
        restartWarnings.clear();
        if (settings.equals(stored)) {
            return;
        }
        try {
            preferences.setKerberosSettings(settings);
            restartWarnings.add(Localizer.translate("The Kerberos settings apply at the next start"));
        } catch (BackingStoreException e) {
            // The warning is skipped on failure, so a failed write never announces a restart.
            log.error("Could not store the Kerberos settings", e);
            dialogs.showException(null, Localizer.translate("Kerberos"), e);
        }
    }

    @Override
    public boolean validateSettings() {
        // False whenever the realm/KDC rule fails; any message is shown with a null owner.
        ValidationStatus status = realmKdcValidator.getValidationStatus();
        if (!status.isValid()) {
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
