/*
 * Loads its FXML with itself as root. Its initialize creates the KerberosTabModel, binds each text
 * field both ways to the model's properties, and attaches the realm/KDC validation decoration to
 * the KDC field.
 */
package com.brabevex.kafkio.gui.preferences.kerberos;

import com.airhacks.afterburner.injection.Injector;
import com.airhacks.afterburner.views.ViewLoader;
import com.brabevex.common.javafx.gui.util.ValidationDecoration;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.preferences.AbstractPreferenceTabView;
import com.brabevex.kafkio.gui.preferences.PreferenceTab;

import ct.prefs.AppPreferences;

import de.saxsys.mvvmfx.utils.validation.visualization.ControlsFxVisualizer;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.TextField;

/**
 * Preferences tab of the Kerberos settings: krb5 configuration file, realm and KDC.
 */
public class KerberosTabView extends AbstractPreferenceTabView<KerberosTabModel> implements PreferenceTab {

    @FXML
    private TextField krb5ConfigPath;

    @FXML
    private TextField krb5Realm;

    @FXML
    private TextField krb5Kdc;

    private final ControlsFxVisualizer visualizer = new ControlsFxVisualizer();

    public KerberosTabView() {
        ViewLoader.view(this).root(this).load();
    }

    @Override
    public String getTabName() {
        return Localizer.translate("Kerberos");
    }

    @FXML
    private void initialize() {
        // Built in initialize, once the FXML fields exist, using the dialogService field inherited
        // from AbstractPreferenceTabView.
        model = new KerberosTabModel(dialogService, Injector.instantiateModelOrService(AppPreferences.class));
        krb5ConfigPath.textProperty().bindBidirectional(model.getConfigPath());
        krb5Realm.textProperty().bindBidirectional(model.getRealm());
        krb5Kdc.textProperty().bindBidirectional(model.getKdc());

        visualizer.setDecoration(new ValidationDecoration());
        // Deferred with Platform.runLater to run after the current work on the FX thread. Only the
        // KDC field shows the shared realm/KDC status.
        Platform.runLater(() -> visualizer.initVisualization(model.realmKdcStatus(), krb5Kdc));
    }
}
