/*
 * Deletes all or part of a Schema Registry subject after asking the user how. execute shows
 * SchemaDeleteDialogView for the subject and the optional version, and stops on a dismissed dialog
 * or a CANCEL answer. Otherwise it runs the static delete on a background task with a new
 * SchemaRegistryClient. Success starts a SchemaRefreshTask for the same subject so it is read
 * again, and failure shows an exception dialog. delete can also be called on its own with any
 * client.
 */
package ct.tasks;

import com.brabevex.common.javafx.gui.util.BackgroundTask;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.schemaregistry.delete.DeleteOptions;
import com.brabevex.kafkio.gui.cluster.schemaregistry.delete.SchemaDeleteDialogView;
import com.brabevex.kafkio.logic.kafka.pt.model.SchemaSubjectDTO;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import app.command.MenuCommand;

import ct.schemaregistry.SchemaRegistryClient;

import java.util.Optional;

import javafx.scene.Node;
import javafx.scene.control.TableView;

/**
 * Asks what to delete of a subject (latest or all versions, or the given version; soft or hard),
 * deletes it and reads the subject again.
 */
public class SchemaDeleteTask extends MenuCommand<SchemaDeleteTask> {

    private final AppContext context;
    private final ClusterContext clusterContext;
    private final SchemaSubjectDTO schema;
    /**
     * Version handed to the dialog. It is null when the four-argument constructor is used, meaning
     * no particular version.
     */
    private final String version;

    public SchemaDeleteTask(TableView<?> owner, AppContext context, ClusterContext clusterContext, SchemaSubjectDTO schema) {
        this(owner, context, clusterContext, schema, null);
    }

    public SchemaDeleteTask(TableView<?> owner, AppContext context, ClusterContext clusterContext, SchemaSubjectDTO schema,
                            String version) {
        super(owner);
        this.context = context;
        this.clusterContext = clusterContext;
        this.schema = schema;
        this.version = version;
    }

    /**
     * Moves the command to another owner node; the dialogs and the task runner take that owner, or
     * its window, when execute runs.
     */
    public void setOwner(Node owner) {
        withOwner(owner);
    }

    @Override
    public void execute() {
        SchemaDeleteDialogView dialog = new SchemaDeleteDialogView(context, clusterContext, schema.getSubject(), version);
        dialog.initOwner(getWindow());
        Optional<DeleteOptions> answer = context.getDialogService().showCustomDialog(dialog);
        // An empty Optional (dialog closed without a result) and an explicit CANCEL both end here,
        // before any registry call.
        if (answer.isEmpty() || answer.get().getMode() == DeleteOptions.DeleteMode.CANCEL) {
            return;
        }
        DeleteOptions options = answer.get();
        // Read once, before the background lambda, so the delete and the follow-up refresh use the
        // same subject string.
        String subject = schema.getSubject();
        BackgroundTask<Void> task = BackgroundTask.of(() -> {
            delete(new SchemaRegistryClient(clusterContext), subject, options);
            return null;
        });
        // Refreshes only this subject. If the whole subject was deleted, SchemaRefreshTask turns
        // the registry's 404 into a null latest version for the model.
        task.onSuccess(done -> new SchemaRefreshTask(getOwner(), context, clusterContext, subject).execute());
        task.onError(e -> context.getDialogService().showExceptionWithDetail(getWindow(),
                Localizer.translate("Schema Registry"), Localizer.translate("Deleting schema %0", subject), e));
        context.getTaskRunner().run(getOwner(), Localizer.translate("Deleting schema"), task, false);
    }

    /**
     * Makes the registry calls the chosen options stand for.
     */
    public static void delete(SchemaRegistryClient client, String subject, DeleteOptions options) throws Exception {
        // Each mode makes one client call with the option's hard-delete flag. ALL deletes the
        // subject, LATEST the version named latest, and VERSION the numbered one, so version 3 is
        // sent as the string 3. CANCEL makes no call.
        switch (options.getMode()) {
            case ALL -> client.deleteSubject(subject, options.isHardDelete());
            case LATEST -> client.deleteVersion(subject, "latest", options.isHardDelete());
            case VERSION -> client.deleteVersion(subject, String.valueOf(options.getVersion()), options.isHardDelete());
            case CANCEL -> {
            }
        }
    }
}
