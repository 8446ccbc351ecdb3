/*
 * Shows a dialog whose two tabs hold key-value tables built from SystemPropertiesTable and
 * EnvironmentTable. The constructor loads the FXML view, which injects the tab fields and runs
 * initialize, where both tables are created.
 */
package com.brabevex.kafkio.gui.help;

import static com.brabevex.common.javafx.logic.l10n.Localizer.translate;

import com.airhacks.afterburner.views.ViewLoader;
import com.brabevex.common.javafx.gui.controls.table.KeyValueTableView;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.util.BaseDialog;

import javafx.fxml.FXML;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.StackPane;

/**
 * Silences the unchecked warnings from building KeyValueTableView with a raw type in initialize.
 */
@SuppressWarnings("unchecked")
public class ShowPropertiesView extends BaseDialog<Void> {


    private final AppContext appContext;

    @FXML
    private StackPane stackPane;

    @FXML
    private Tab propertiesTab;

    @FXML
    private TabPane tabPane;

    @FXML
    private Tab envvarsTab;


    public ShowPropertiesView(AppContext appContext) {
        setTitle(translate("System Properties & Environment Variables"));
        this.appContext = appContext;
        // appContext must be assigned before this load, because loading the view runs initialize,
        // which reads appContext.
        ViewLoader.view(this).load().setAsDialogPane(this);
    }


    @FXML
    private void initialize() {

        // 1. system properties
        KeyValueTableView<?> keyValueView_jvmProperties = new KeyValueTableView(
                appContext.getItems(),
                new SystemPropertiesTable(appContext).table);
        propertiesTab.setContent(keyValueView_jvmProperties);


        // 2. environment variables
        KeyValueTableView<?> keyValueView_osEnvironment = new KeyValueTableView(
                appContext.getItems(),
                new EnvironmentTable(appContext).table);
        envvarsTab.setContent(keyValueView_osEnvironment);

    }


}
