/*
 * Runs a caller-supplied connection check in the background and reports the outcome in dialogs.
 * testConnections applies the check to the host's connection service, keeps the cluster context
 * from the result, and verifies the fetch result before returning it; a failure goes to
 * showConnectionError with whatever context was captured. showConnectionError gives timeouts,
 * found by root cause, a guidance dialog with a link to the network tool prefilled from the
 * bootstrap servers, and shows every other error as a plain exception dialog. createClusterContext
 * builds a fresh context from a single section's settings.
 */
package com.brabevex.kafkio.gui.cluster.properties;

import com.brabevex.common.javafx.gui.DialogService;
import com.brabevex.common.javafx.gui.controls.helpers.ToolbarButtons;
import com.brabevex.common.javafx.gui.util.BackgroundTask;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.networktool.HostPortTarget;
import com.brabevex.kafkio.gui.networktool.NetworkToolAction;
import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.brabevex.kafkio.model.cluster.ClusterProperties;

import ct.fetch.FetchResult;
import ct.kafka.ConnectionService;
import ct.operation.OperationResult;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Hyperlink;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;
import javafx.stage.Window;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.kafka.common.errors.TimeoutException;

@Slf4j
public class ConnectionTester
{

    /**
     * test connections
     *
     * @param host    host
     * @param anchor  anchor
     * @param tester  tester
     */
    public static void testConnections(
            AppContext host,
            Region anchor,
            Function<ConnectionService, OperationResult<Boolean>> tester
    )
    {
        log.info("Testing connection(s)"
        );
        // The reference carries the context from the background lambda to the error handler; it
        // stays null if the tester throws before returning, which is why showConnectionError
        // accepts a null context.
        AtomicReference<ClusterContext> clusterContext = new AtomicReference<>();

        var backgroundTask = BackgroundTask.of(() -> {
                    OperationResult<Boolean> booleanProvOpResult = tester.apply(host.getConnectionService());
                    clusterContext.set(booleanProvOpResult.getClusterContext());

                    FetchResult data = booleanProvOpResult.getFetchResult();

                    log.info("Connected: {}", data);
                    // The result is returned only after verify completes; an exception from verify
                    // or from the tester reaches the onError handler instead.
                    data.verify();
                    return booleanProvOpResult;
                }
        )
                .onError(e ->
                        showConnectionError(host, clusterContext.get(), anchor, e)
                )
                        .onSuccess(e -> {
                            // More than one connection gets the plural message; one or zero get
                            // the singular one.
                            if (e.getConnectionCount() > 1)
                            {
                                host.getDialogService().showInfo(ToolbarButtons.windowOf(anchor), "Connections success", "All connections were successfully made!");
                            }
                            else
                            {
                                host.getDialogService().showInfo(ToolbarButtons.windowOf(anchor), "Connection success", "A connection was successfully made!");
                            }
                        })
                ;
        host.getTaskRunner().run(
                anchor,
                "Testing connection(s)...",
                backgroundTask,
                true
        );
    }

    /**
     * show exception of connection based on the cluster config of the connection
     *
     * @param host           host
     * @param clusterContext cluster config
     * @param anchor         gui
     * @param exception      exception
     */
    public static void showConnectionError(
            AppContext host,
            ClusterContext clusterContext,
            Node anchor,
            Exception exception
    )
    {
        // The root cause is checked, so a Kafka TimeoutException wrapped several levels deep still
        // gets the timeout dialog.
        if (ExceptionUtils.getRootCause(exception) instanceof TimeoutException)
        {
            // Stays null when the context or its properties are missing, in which case the network
            // tool is opened without targets.
            List<HostPortTarget> targets = null;
            if (clusterContext != null && clusterContext.getClusterProperties() != null)
            {
                targets = HostPortTarget.parseTargets(clusterContext.getClusterProperties().getBootstrapServers());
            }
            DialogService dialogService = host.getDialogService();
            Window window = ToolbarButtons.windowOf(anchor);
            String errorTitle = Localizer.localize("Timeout error connecting");
            // The trailing blank line separates the raw exception message from the bold preamble
            // that follows.
            String message = exception.getMessage() + "\n\n";

            Text preambleText = new Text("Kafka cluster timeout errors can be misleading.\n\n");
            preambleText.setStyle("-fx-font-weight: bold;");

            // The \s escapes keep a space at each line end, which a text block would otherwise
            // strip.
            TextFlow tipsFlow = new TextFlow(
                    new Text(message),
                    preambleText,
                    new Text("""
                            Timeouts can occur due to network issues, firewall rules, misconfiguration, or short timeout settings.\s
                            Use the Network Tool tool to check connectivity to your bootstrap servers.\s
                            
                            If a host and port are reachable but you still see a timeout error, the broker is likely ignoring the request.\s
                            This is usually due to missing or incorrect security settings in your KafkIO cluster configuration.\s
                            
                            If connections are just slow, try increasing timeouts under File → Preferences → Kafka.
                            """
                    )
            );

            Hyperlink networkToolLink = new Hyperlink("Network Tool");
            networkToolLink.getStyleClass().add("hyper-link-helper");
            // An effectively final copy is needed because targets is reassigned above and the
            // lambda must capture a final value.
            var finalTargets = targets;
            networkToolLink.setAlignment(Pos.CENTER_RIGHT);
            // Each click creates a new action using the anchor, host and parsed targets.
            networkToolLink.setOnAction(event -> new NetworkToolAction(anchor, host, finalTargets).execute());
            HBox linkBox = new HBox(networkToolLink);
            linkBox.setAlignment(Pos.TOP_RIGHT);

            VBox helpContent = new VBox(0.0);
            helpContent.getChildren().addAll(linkBox);

            VBox content = new VBox(0.0);
            content.getChildren().addAll(tipsFlow, helpContent);

            content.setId("tipsTimeoutErrorContext");

            dialogService.showExceptionWithNode(
                    window,
                    errorTitle,
                    content,
                    exception
            );
        }
        else
        {
            // Non-timeout errors show the exception message as the dialog detail with no extra
            // guidance.
            host.getDialogService().showExceptionWithDetail(
                    ToolbarButtons.windowOf(anchor),
                    Localizer.localize("Error connecting"),
                    exception.getMessage(),
                    exception
            );
        }
    }

    /**
     * Fills new, empty properties from the section, so a test runs against the current edits
     * without touching any existing context.
     */
    public static ClusterContext createClusterContext(ClusterPropertiesSection viewModel)
    {

        var clusterProperties = new ClusterProperties();

        viewModel.applyProperties(clusterProperties);

        ClusterContext newContext = new ClusterContext()
                ;

        newContext.setClusterProperties(clusterProperties);

        return newContext;
    }
}
