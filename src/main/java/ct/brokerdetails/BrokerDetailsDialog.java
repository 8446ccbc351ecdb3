/*
 * Fetches all brokers of the cluster through its admin client in a background task tied to the
 * brokers view. It then passes the list to BrokerSelection.setBrokers, which replaces the table
 * rows and keeps the selected broker when it is still present. On failure the error is logged with
 * the cluster's id name and shown in the view's window, and the previous rows stay untouched.
 */
package ct.brokerdetails;

import com.brabevex.common.javafx.gui.controls.helpers.ToolbarButtons;
import com.brabevex.common.javafx.gui.util.BackgroundTask;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.broker.BrokersView;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ct.broker.BrokerAndCluster;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

/**
 * Loads the details of a cluster's brokers (the brokers table and the selected broker's tabs) and
 * shows them in its brokers section.
 */
@Slf4j
public class BrokerDetailsDialog {

    private final BrokersView view;
    private final AppContext appContext;
    private final ClusterContext clusterContext;

    public BrokerDetailsDialog(BrokersView view, AppContext appContext, ClusterContext clusterContext) {
        this.view = view;
        this.appContext = appContext;
        this.clusterContext = clusterContext;
    }

    public void show() {
        BackgroundTask<List<BrokerAndCluster>> task = BackgroundTask
                .of(() -> appContext.getAdminClientProvider().forCluster(clusterContext).brokers().fetchBrokers())
                .onError(e -> {
                    log.error("Could not load the brokers of {}", clusterContext.getIdName(), e);
                    appContext.getDialogService().showException(ToolbarButtons.windowOf(view),
                            Localizer.translate("Error retrieving brokers."), e);
                })
                .onSuccess(brokers -> appContext.getBrokerSelection().setBrokers(clusterContext, brokers));
        appContext.getTaskRunner().run(view, Localizer.translate("Retrieving brokers..."), task, true);
    }
}
