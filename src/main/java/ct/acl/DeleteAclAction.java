/*
 * Backs a menu command on the ACL table. It is enabled only while rows are selected and asks
 * before deleting. It deletes a snapshot of the selection in the background through the Kafka
 * service. On success it removes those entries from the cluster's cached ACL list and reports how
 * many the service says it deleted; on failure it logs and shows the error and leaves the list as
 * it was.
 */
package ct.acl;

import com.brabevex.common.javafx.gui.util.BackgroundTask;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.logic.kafka.pt.model.KafkaAclDTO;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import app.command.MenuCommand;

import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.scene.control.TableView;

import lombok.extern.slf4j.Slf4j;

/**
 * Deletes the ACL entries selected in the table after confirmation, and takes them out of it.
 */
@Slf4j
public class DeleteAclAction extends MenuCommand<DeleteAclAction> {

    private final TableView<KafkaAclDTO> table;
    private final AppContext appContext;
    private final ClusterContext clusterContext;

    public DeleteAclAction(TableView<KafkaAclDTO> table, AppContext appContext, ClusterContext clusterContext) {
        super(table);
        this.table = table;
        this.appContext = appContext;
        this.clusterContext = clusterContext;
        // Enables the command only while the selection is non-empty.
        executable.bind(Bindings.isNotEmpty(table.getSelectionModel().getSelectedItems()));
    }

    @Override
    public void execute() {
        // A snapshot: the live selection may change while the dialog is open or the task runs, and
        // the same entries must be deleted and then removed from the list.
        List<KafkaAclDTO> selected = List.copyOf(table.getSelectionModel().getSelectedItems());
        // An empty selection returns without a dialog, and declining the dialog returns as well.
        if (selected.isEmpty() || !appContext.getDialogService().confirmWithOptions(getWindow(),
                Localizer.translate("Delete ACL entries"),
                Localizer.translate("Are you sure you want to delete %0 ACL entries?", selected.size()),
                Localizer.translate("Delete"), Localizer.translate("Cancel"))) {
            return;
        }
        BackgroundTask<Integer> task = BackgroundTask
                .of(() -> appContext.getKafkaService().deleteAcls(clusterContext, selected).await().getValue())
                .onError(e -> {
                    log.error("Could not delete ACL entries", e);
                    appContext.getDialogService().showExceptionWithDetail(getWindow(),
                            Localizer.translate("Delete ACL entries"), Localizer.translate("Could not delete the ACL entries."), e);
                })
                .onSuccess(count -> {
                    // The count shown comes from the service, and it may differ from the number of
                    // entries removed here.
                    appContext.getClusterData().getAcls(clusterContext).removeAll(selected);
                    appContext.getDialogService().showNotification(Localizer.translate("Deleted %0 ACL entries", count));
                });
        appContext.getTaskRunner().run(Localizer.translate("Deleting ACL entries..."), task);
    }
}
