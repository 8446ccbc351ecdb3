/*
 * Registers a schema through a dialog and a background call. In edit mode it needs a selected
 * subject, taken from the owner table's selection or else from the model. The dialog is then
 * prefilled with that subject's fixed name, type and current text; otherwise the fields start
 * empty with AVRO. On OK with a non-blank subject, SchemaRegistryClient.register runs on a
 * background task. Success starts a SchemaRefreshTask for that subject, and failure shows the
 * exception in a dialog.
 */
package ct.tasks;

import com.brabevex.common.javafx.gui.util.BackgroundTask;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.logic.kafka.pt.model.SchemaFormat;
import com.brabevex.kafkio.logic.kafka.pt.model.SchemaSubjectDTO;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import app.command.MenuCommand;

import ct.schemaregistry.SchemaRegistryClient;

import java.util.Optional;

import javafx.scene.Node;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

/**
 * Registers a schema: with edit, a new version of the selected subject starting from its latest
 * text; without, a new subject. The registry's answer (id, or why it refused) is shown.
 */
public class SchemaEditTask extends MenuCommand<SchemaEditTask> {

    private final AppContext context;
    private final ClusterContext clusterContext;
    private final boolean edit;

    public SchemaEditTask(Node owner, AppContext context, ClusterContext clusterContext, boolean edit) {
        super(owner);
        this.context = context;
        this.clusterContext = clusterContext;
        this.edit = edit;
    }

    /**
     * The owner table's selected row wins when it is a SchemaSubjectDTO. Otherwise the model's
     * selected-subject value for this cluster is used, and that may be empty.
     */
    private Optional<SchemaSubjectDTO> selected() {
        if (getOwner() instanceof TableView<?> table && table.getSelectionModel().getSelectedItem() instanceof SchemaSubjectDTO row) {
            return Optional.of(row);
        }
        return context.getSchemaRegistryModel().getSelectedSubject(clusterContext).get();
    }

    @Override
    public void execute() {
        // Without edit, current stays null even when a row is selected, so the dialog always
        // describes a new subject.
        SchemaSubjectDTO current = edit ? selected().orElse(null) : null;
        // Edit with nothing selected returns quietly and shows no dialog.
        if (edit && current == null) {
            return;
        }
        TextField subject = new TextField(current == null ? "" : current.getSubject());
        subject.setId("schemaSubjectField");
        // The name is fixed when adding a version to an existing subject and editable only for a
        // new subject.
        subject.setEditable(current == null);
        ComboBox<SchemaFormat> type = new ComboBox<>();
        type.getItems().addAll(SchemaFormat.values());
        // New subjects start as AVRO; a new version starts with the subject's own type, which the
        // user may still change.
        type.setValue(current == null ? SchemaFormat.AVRO : current.getSchemaType());
        TextArea text = new TextArea(current == null ? "" : current.getSchema());
        text.setId("schemaTextArea");
        text.setPrefSize(640, 400);

        GridPane grid = new GridPane(8, 8);
        grid.addRow(0, new Label(Localizer.translate("Subject:")), subject);
        grid.addRow(1, new Label(Localizer.translate("Type:")), type);
        // The text area spans both grid columns of row 2, below the label and field rows, and
        // grows vertically with the dialog.
        grid.add(text, 0, 2, 2, 1);
        GridPane.setHgrow(subject, Priority.ALWAYS);
        GridPane.setVgrow(text, Priority.ALWAYS);

        Dialog<ButtonType> dialog = new Dialog<>();
        dialog.initOwner(getWindow());
        dialog.setResizable(true);
        dialog.setTitle(current == null ? Localizer.translate("New Schema")
                : Localizer.translate("New Version of %0", current.getSubject()));
        dialog.getDialogPane().setContent(grid);
        dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
        Optional<ButtonType> answer = context.getDialogService().showCustomDialog(dialog);
        // Cancel, a closed dialog or a blank subject ends here. The schema text itself is not
        // checked, so an empty text is still sent.
        if (answer.isEmpty() || answer.get() != ButtonType.OK || subject.getText().isBlank()) {
            return;
        }
        // Trimmed, so spaces typed around the name are not registered; the same trimmed name
        // drives the refresh.
        String name = subject.getText().trim();
        BackgroundTask<Integer> task = BackgroundTask.of(
                () -> new SchemaRegistryClient(clusterContext).register(name, type.getValue(), text.getText()));
        // The returned id is not used; success only reloads that subject.
        task.onSuccess(id -> new SchemaRefreshTask(getOwner(), context, clusterContext, name).execute());
        task.onError(e -> context.getDialogService().showExceptionWithDetail(getWindow(),
                Localizer.translate("Schema Registry"), Localizer.translate("Registering a schema for %0", name), e));
        context.getTaskRunner().run(getOwner(), Localizer.translate("Registering schema"), task, false);
    }
}
