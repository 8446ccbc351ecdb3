/*
 * Backs the create-connector form. It holds the bound inputs (name, JSON config text, source or
 * sink type, auto-start) and validates that a name is entered. On save it sends a create request
 * to the named ksqlDB server in a background task. Success and failure both refresh the shared
 * connector list and show a notification in the window that owns the given region. The tense
 * strings fill the progress and notification texts and are reset after each success.
 */
package com.brabevex.kafkio.gui.cluster.ksqldb.tabs.common.tableview;

import com.brabevex.common.javafx.gui.controls.helpers.ToolbarButtons;
import com.brabevex.common.javafx.gui.util.BackgroundTask;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.common.util.TextUtils;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.GuiPlaceholder;
import com.brabevex.kafkio.gui.common.JsonUtils;
import com.brabevex.kafkio.logic.kafka.client.ConnectorType;
import com.brabevex.kafkio.logic.kafka.pt.model.ConnectDTO;
import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.tobiasdiez.easybind.EasyBind;
import com.tobiasdiez.easybind.EasyObservableList;

import app.property.RefreshableListProperty;
import ct.model.ConnectorInfo;
import ct.fetch.FetchResult;

import de.saxsys.mvvmfx.utils.validation.CompositeValidator;
import de.saxsys.mvvmfx.utils.validation.FunctionBasedValidator;
import de.saxsys.mvvmfx.utils.validation.ValidationMessage;
import de.saxsys.mvvmfx.utils.validation.ValidationStatus;
import de.saxsys.mvvmfx.utils.validation.Validator;

import java.util.Map;
import java.util.Objects;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.layout.Region;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.exception.ExceptionUtils;

@Slf4j
public class ConnectorFormViewModel extends GuiPlaceholder {

    private final AppContext context;
    private final ClusterContext clusterContext;
    private final RefreshableListProperty<ConnectorInfo, Void> connectors;
    private final String ksqlDbName;

    /**
     * Live list of names mapped from the cluster state's connector DTOs; it follows changes in
     * that source list.
     */
    private final ListProperty<String> connectorNames;

    private final StringProperty searchText = new SimpleStringProperty("");


    @Getter
    private final StringProperty configText = new SimpleStringProperty("");

    @Getter
    private final StringProperty connectorName = new SimpleStringProperty("");

    @Getter
    private final ObjectProperty<ConnectorType> clientType = new SimpleObjectProperty<>(ConnectorType.SOURCE);

    @Getter
    private final BooleanProperty autoStart = new SimpleBooleanProperty(true);

    /**
     * Reports an error while connectorName is blank. It is also added to the composite validator,
     * so the whole-form status includes it.
     */
    private Validator nameValidator;

    /**
     * Verb forms spliced into the progress and notification messages; initTenses sets them to the
     * create wording.
     */
    private String pastTense;
    private String presentTense;
    private String capitalizedTense;

    private CompositeValidator validator;

    public ConnectorFormViewModel(ClusterContext clusterContext,
                                  AppContext context,
                                  RefreshableListProperty<ConnectorInfo, Void> connectors,
                                  String ksqlDbName) {
        this.context = Objects.requireNonNull(context);
        this.clusterContext = clusterContext;
        this.connectors = connectors;
        this.ksqlDbName = ksqlDbName;
        initTenses();

        validator = new CompositeValidator();
        validator = new CompositeValidator();
        // connector name validator
        nameValidator = new FunctionBasedValidator<>(connectorName, TextUtils::isNotBlank,
                ValidationMessage.error(Localizer.translate("Please enter a connector name.")));
        // The name validator is the only one added, so the form status and the name status agree.
        validator.addValidators(nameValidator);

        EasyObservableList<String> names = EasyBind.map(
                context.getClusterState().getConnectors(clusterContext), ConnectDTO::getName);
        connectorNames = new SimpleListProperty<>(names);
    }

    private void initTenses() {
        this.pastTense = "created";
        this.presentTense = "creating";
        this.capitalizedTense = "Creating";
    }

    /**
     * Combined status of every validator in the composite.
     */
    public ValidationStatus formValidationStatus() {
        return validator.getValidationStatus();
    }

    public ValidationStatus nameValidationStatus() {
        return nameValidator.getValidationStatus();
    }

    /**
     * Runs the create call off the UI thread through the task runner, showing a message built from
     * capitalizedTense, for example "Creating connector...". The region is used to find the owning
     * window for notifications.
     */
    public void save(Region region) {

        final BackgroundTask<Boolean> task = BackgroundTask
                .of(() -> {
                     String name = connectorName.get();

                    // Parses the config text as a JSON object into a map; if parsing throws, the
                    // error handler below reports it.
                    Map<String, Object> configMap = JsonUtils.parseMap(configText.get());

                    // The connector kind is sent as a boolean that is true for SOURCE. The last
                    // argument is the inverse of the autoStart flag.
                    FetchResult result = context.getKsqlDbClient()
                            .createConnector(clusterContext, ksqlDbName, name, clientType.get().equals(ConnectorType.SOURCE), configMap, !autoStart.get());
                    // Raises the result's error, if there is one, so the error handler runs
                    // instead of the success handler.
                    result.throwIfError();

                    // The value is cast to Boolean, but the success handler ignores it.
                    return (Boolean) result.getValue();
                })
                .onError(error -> {
                    // Refreshes on failure as well, so the table reflects whatever the server now
                    // holds.
                    connectors.refresh();
                    // The root-cause message gives the innermost reason even when the failure is
                    // wrapped in other exceptions.
                    String reason = ExceptionUtils.getRootCauseMessage(error);
                    context.getNotifier().showError(ToolbarButtons.windowOf(region),
                            Localizer.translate("Error %0 connector", presentTense), reason, error);
                })
                .onSuccess(object -> {
                    connectors.refresh();
                    context.getNotifier().showInfo(ToolbarButtons.windowOf(region),
                            Localizer.translate("Connector %0", pastTense), "Connector " + pastTense);
                    // Restores the default create wording after a success.
                    initTenses();
                });

        String msg = capitalizedTense + " connector...";
        context.getTaskRunner().run(region, msg, task, true);
    }



}
