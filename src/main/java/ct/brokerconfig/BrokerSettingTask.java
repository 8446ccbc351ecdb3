/*
 * Runs one BrokerSettingRequest through the settings service in a background task attached to the
 * editor view. The service returns the broker's full list of settings. On success that list goes
 * into the broker's row through BrokerSelection.update, which keeps the row selected; then a
 * notification names the setting and the editor is closed by firing its close button. On failure
 * the error is logged and shown, and the editor stays open with its input.
 */
package ct.brokerconfig;

import com.brabevex.common.javafx.gui.controls.helpers.ToolbarButtons;
import com.brabevex.common.javafx.gui.util.BackgroundTask;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.broker.tabs.settings.EditBrokerSettingView;
import com.brabevex.kafkio.logic.kafka.pt.model.BrokerSetting;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

/**
 * Applies a broker setting change, then shows the broker's new settings in the brokers section and
 * closes the editor.
 */
@Slf4j
public class BrokerSettingTask {

    private final EditBrokerSettingView view;
    private final AppContext appContext;
    private final ClusterContext clusterContext;
    private final BrokerSettingRequest request;

    public BrokerSettingTask(EditBrokerSettingView view, AppContext appContext, ClusterContext clusterContext,
            BrokerSettingRequest request) {
        this.view = view;
        this.appContext = appContext;
        this.clusterContext = clusterContext;
        this.request = request;
    }

    public void execute() {
        BackgroundTask<List<BrokerSetting>> task = BackgroundTask
                .of(() -> appContext.getSettingsService().apply(clusterContext, request))
                .onError(e -> {
                    log.error("Could not change broker setting {}", request.getName(), e);
                    appContext.getDialogService().showExceptionWithDetail(ToolbarButtons.windowOf(view),
                            Localizer.translate("Broker Setting Update"),
                            Localizer.translate("Could not change setting %0 of broker %1.", request.getName(), request.getBrokerId()),
                            e);
                })
                .onSuccess(settings -> {
                    // If the broker is no longer in the cluster's list, nothing is updated, but
                    // the notification and the closing still happen.
                    appContext.getBrokerSelection().brokersFor(clusterContext).stream()
                            .filter(b -> b.getBroker().getId() == request.getBrokerId())
                            .findFirst()
                            .ifPresent(b -> appContext.getBrokerSelection().update(clusterContext, b.withConfigEntries(settings)));
                    appContext.getDialogService().showNotification(request.getType() == BrokerSettingRequest.Type.DELETE
                            ? Localizer.translate("Cleared broker setting %0", request.getName())
                            : Localizer.translate("Updated broker setting %0", request.getName()));
                    // Closing comes last, after the row and the message, and only on success.
                    view.getCloseButton().fire();
                });
        appContext.getTaskRunner().run(view, Localizer.translate("Updating broker setting..."), task, false);
    }
}
