/*
 * Shows one dialog for three jobs on Kafka Connect connectors: changing a connector's config,
 * copying it under a new name, or creating a new one. CREATE opens edit straight away with a small
 * template. The other modes go through the superclass's execute, and execute(ConnectorDTO) loads
 * the current config in the background and opens edit with it once it has loaded. After OK, edit
 * parses the JSON text, checks the name and Connect cluster, and hands the save to the inherited
 * run, which calls putConfig for UPDATE and create otherwise.
 */
package ct.commands;

import com.brabevex.common.javafx.gui.util.BackgroundTask;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.common.JsonUtils;
import com.brabevex.kafkio.logic.kafka.pt.model.ConnectorDTO;
import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.brabevex.kafkio.model.cluster.Security;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import javafx.scene.Node;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

/**
 * Edits the config of the selected connector (UPDATE), creates a copy of it under a new name
 * (DUPLICATE), or creates a connector from a JSON config (CREATE), in a dialog with the config as
 * JSON text.
 */
public class EditConnectorCommand extends ConnectorCommand<EditConnectorCommand> {

    /**
     * UPDATE keeps both the name and the cluster locked; DUPLICATE lets the name change but keeps
     * the cluster; CREATE unlocks both.
     */
    public enum Mode {
        UPDATE, DUPLICATE, CREATE
    }

    private final Mode mode;

    public EditConnectorCommand(Node owner, AppContext context, ClusterContext clusterContext, Mode mode) {
        super(owner, context, clusterContext);
        this.mode = mode;
    }

    @Override
    public void execute() {
        if (mode == Mode.CREATE) {
            // A null connector tells edit that this is a new connector; LinkedHashMap keeps the
            // two keys in this order in the JSON shown.
            Map<String, Object> template = new LinkedHashMap<>();
            template.put("connector.class", "");
            template.put("tasks.max", "1");
            edit(null, template);
        } else {
            super.execute();
        }
    }

    @Override
    protected void execute(ConnectorDTO connector) {
        BackgroundTask<Map<String, Object>> load = BackgroundTask.of(() -> model().getConnectorService()
                .getConfig(clusterContext, connector.getConnectCluster(), connector.getName()));
        // The dialog opens only on success, so a failed load shows the error and opens no dialog.
        load.onSuccess(config -> edit(connector, config));
        load.onError(e -> context.getDialogService().showExceptionWithDetail(getWindow(),
                Localizer.translate("Kafka Connect"), Localizer.translate("Loading the config of %0", connector.getName()), e));
        context.getTaskRunner().run(getOwner(), Localizer.translate("Loading connector config"), load, false);
    }

    private void edit(ConnectorDTO connector, Map<String, Object> config) {
        TextField name = new TextField(connector == null ? "" : connector.getName());
        ComboBox<String> cluster = new ComboBox<>();
        // Lists the Connect clusters in use by name. With Connect switched off the list is empty,
        // the value stays null for CREATE, and the check after OK refuses to save.
        model().getConnectorService().getConnectClusters(clusterContext).stream().map(Security::getName)
                .forEach(cluster.getItems()::add);
        if (connector != null) {
            cluster.setValue(connector.getConnectCluster());
        } else if (!cluster.getItems().isEmpty()) {
            cluster.setValue(cluster.getItems().getFirst());
        }
        // Copies the config, so dropping the name for DUPLICATE leaves the loaded map unchanged.
        Map<String, Object> shown = new LinkedHashMap<>(config);
        if (mode == Mode.DUPLICATE) {
            // For example, connector orders-sink is offered as orders-sink-copy.
            name.setText(connector.getName() + "-copy");
            shown.remove("name");
        }
        name.setEditable(mode != Mode.UPDATE);
        cluster.setDisable(mode != Mode.CREATE);
        TextArea text = new TextArea(JsonUtils.toJsonString(shown));
        text.setPrefSize(640, 420);
        text.setId("connectorConfigText");

        GridPane grid = new GridPane(8, 8);
        grid.addRow(0, new Label(Localizer.translate("Connector:")), name);
        grid.addRow(1, new Label(Localizer.translate("Connect cluster:")), cluster);
        grid.add(text, 0, 2, 2, 1);
        GridPane.setHgrow(name, Priority.ALWAYS);
        GridPane.setVgrow(text, Priority.ALWAYS);

        Dialog<ButtonType> dialog = new Dialog<>();
        dialog.initOwner(getWindow());
        dialog.setResizable(true);
        dialog.setTitle(switch (mode) {
            case UPDATE -> Localizer.translate("Edit Connector %0", connector.getName());
            case DUPLICATE -> Localizer.translate("Duplicate Connector %0", connector.getName());
            case CREATE -> Localizer.translate("New Connector");
        });
        dialog.getDialogPane().setContent(grid);
        dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
        Optional<ButtonType> answer = context.getDialogService().showCustomDialog(dialog);
        // Closing the dialog without a button gives an empty answer; that and Cancel both leave
        // without saving.
        if (answer.isEmpty() || answer.get() != ButtonType.OK) {
            return;
        }
        Map<String, Object> edited;
        try {
            edited = JsonUtils.parseMap(text.getText());
        } catch (Exception e) {
            context.getDialogService().showExceptionWithDetail(getWindow(), Localizer.translate("Kafka Connect"),
                    Localizer.translate("The config is not a JSON object"), e);
            return;
        }
        // The name is trimmed, so a name of only spaces counts as empty.
        String connectorName = name.getText().trim();
        String connectCluster = cluster.getValue();
        if (connectorName.isEmpty() || connectCluster == null) {
            context.getDialogService().showWarning(getWindow(), Localizer.translate("Kafka Connect"),
                    Localizer.translate("A connector needs a name and a Connect cluster."));
            return;
        }
        // A new DTO with only the chosen name and cluster is given to run, so DUPLICATE and CREATE
        // act on the new name rather than on the loaded connector.
        ConnectorDTO target = new ConnectorDTO();
        target.setName(connectorName);
        target.setConnectCluster(connectCluster);
        run(Localizer.translate("Saving connector"), target, null, (service, c, n) -> {
            // UPDATE sends the edited map as it is; the other modes drop any name key, because
            // create puts the name beside the config in the request body.
            if (mode == Mode.UPDATE) {
                service.putConfig(clusterContext, c, n, edited);
            } else {
                edited.remove("name");
                service.create(clusterContext, c, n, edited);
            }
        });
    }
}
