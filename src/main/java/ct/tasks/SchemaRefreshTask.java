/*
 * Reloads Schema Registry data into the model. With no subject, execute reads every subject's
 * latest version and replaces the model's subject list. With a subject, it reads that subject's
 * latest version and passes it to model.update, using null when the registry answers 404. Both
 * paths then call reloadVersions, which reads all versions of the model's currently selected
 * subject, using an empty list on 404. Every failure goes to one error dialog over the owner's
 * window.
 */
package ct.tasks;

import com.brabevex.common.javafx.gui.util.BackgroundTask;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.logic.kafka.pt.model.SchemaSubjectDTO;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import app.command.MenuCommand;

import ct.rest.RestEndpoint;
import ct.schemaregistry.SchemaRegistryClient;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;

/**
 * Reads the latest version of every subject (or of one subject) from the Schema Registry into the
 * subjects table, and the versions of the selected subject.
 */
public class SchemaRefreshTask extends MenuCommand<SchemaRefreshTask> {

    private final AppContext context;
    private final ClusterContext clusterContext;
    /**
     * Null means refresh every subject; otherwise only this one.
     */
    private final String subject;

    public SchemaRefreshTask(Node owner, AppContext context, ClusterContext clusterContext) {
        this(owner, context, clusterContext, null);
    }

    public SchemaRefreshTask(Node owner, AppContext context, ClusterContext clusterContext, String subject) {
        super(owner);
        this.context = context;
        this.clusterContext = clusterContext;
        this.subject = subject;
    }

    /**
     * The latest version of each subject.
     */
    public static List<SchemaSubjectDTO> loadSubjects(ClusterContext cc) throws Exception {
        // Makes one getSubjects call, then one getVersion call per name in turn, so three subjects
        // take four calls. Any exception aborts the whole list and propagates.
        SchemaRegistryClient client = new SchemaRegistryClient(cc);
        List<SchemaSubjectDTO> latest = new ArrayList<>();
        for (String name : client.getSubjects()) {
            latest.add(client.getVersion(name, "latest"));
        }
        return latest;
    }

    @Override
    public void execute() {
        var model = context.getSchemaRegistryModel();
        if (subject == null) {
            BackgroundTask<List<SchemaSubjectDTO>> task = BackgroundTask.of(() -> loadSubjects(clusterContext));
            task.onSuccess(list -> {
                // setAll replaces the whole list, so subjects no longer on the registry drop out
                // of the table.
                model.getSubjects(clusterContext).setAll(list);
                reloadVersions();
            });
            task.onError(this::showError);
            context.getTaskRunner().run(getOwner(), Localizer.translate("Loading schemas"), task, false);
        } else {
            BackgroundTask<SchemaSubjectDTO> task = BackgroundTask.of(() -> {
                try {
                    return new SchemaRegistryClient(clusterContext).getVersion(subject, "latest");
                } catch (RestEndpoint.RestException e) {
                    // A subject that no longer exists reaches the model as null rather than as an
                    // error; any other status is rethrown to the error dialog.
                    if (e.getStatus() == 404) {
                        return null;
                    }
                    throw e;
                }
            });
            task.onSuccess(latest -> {
                // The name is passed separately because latest may be null.
                model.update(clusterContext, subject, latest);
                reloadVersions();
            });
            task.onError(this::showError);
            context.getTaskRunner().run(getOwner(), Localizer.translate("Loading schema"), task, false);
        }
    }

    /**
     * Reads all versions of the selected subject again, when one is selected.
     */
    public void reloadVersions() {
        var model = context.getSchemaRegistryModel();
        // Uses the model's current selection, not this task's subject, so after refreshing one
        // subject the versions shown are still those of whatever subject is selected.
        model.getSelectedSubject(clusterContext).get().ifPresent(selected -> {
            BackgroundTask<List<SchemaSubjectDTO>> task = BackgroundTask.of(() -> {
                try {
                    return new SchemaRegistryClient(clusterContext).getAllVersions(selected.getSubject());
                } catch (RestEndpoint.RestException e) {
                    if (e.getStatus() == 404) {
                        // A selected subject that has vanished yields an empty versions list
                        // rather than an error.
                        return List.<SchemaSubjectDTO>of();
                    }
                    throw e;
                }
            });
            task.onSuccess(list -> model.getVersions(clusterContext).setAll(list));
            task.onError(this::showError);
            // Submitted through the runner's submit, without the owner and label that the main
            // loads pass to run.
            context.getTaskRunner().submit(task);
        });
    }

    private void showError(Exception e) {
        context.getDialogService().showExceptionWithDetail(getWindow(), Localizer.translate("Schema Registry"),
                Localizer.translate("Reading the Schema Registry"), e);
    }
}
