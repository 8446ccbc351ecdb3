/*
 * Runs connection checks on a background task for a list of host and port targets, and collects
 * the results as log entries for display. runConnectionTest clears the log and then, for each
 * target, resolves the IP address, pings the host and tries a TCP connect. The ping and connect
 * both use the given timeout. Entries are built on the worker but added to the observable list
 * only through Platform.runLater. Task failures go to an error handler that logs them and shows a
 * dialog.
 */
package com.brabevex.kafkio.gui.networktool;

import com.brabevex.common.javafx.gui.controls.helpers.ToolbarButtons;
import com.brabevex.common.javafx.gui.util.BackgroundTask;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.common.util.NetworkUtil;
import com.brabevex.common.util.NetworkUtil.ConnectivityResult;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.GuiPlaceholder;

import de.saxsys.mvvmfx.utils.validation.CompositeValidator;
import de.saxsys.mvvmfx.utils.validation.Validator;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.google.common.base.Strings;

import javafx.application.Platform;
import javafx.beans.property.ListProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@SuppressWarnings("WeakerAccess")
@Slf4j
public class NetworkToolViewModel extends GuiPlaceholder
{
  private final AppContext context;

  private final List<Validator> validators = new ArrayList<>();
  @Getter private final ListProperty<HostPortTarget> targets = new SimpleListProperty<>(FXCollections.observableArrayList());
  @Getter final ObservableList<LogEntry> logEntries = new SimpleListProperty<>(FXCollections.observableArrayList());

  private CompositeValidator validator;

  public ListProperty<HostPortTarget> targetsProperty()
  {
    return targets;
  }

  public NetworkToolViewModel(AppContext context)
  {
    this.context = Objects.requireNonNull(context);
    validator = new CompositeValidator();
  }

  public final void runConnectionTest(NetworkToolView view, Integer requestTimeoutMs)
  {
    logEntries.clear();

    BackgroundTask<Object> testConnectionsTask = new BackgroundTask<>()
    {
      @Override
      public final Object doWork() throws Exception
      {
        Platform.runLater(() -> logEntries.addAll(
            new LogEntry("Start: " + LocalDateTime.now(), true, false),
            new LogEntry("----------------------", true, false)
        ));

        for (HostPortTarget target : getTargets())
        {
          String host = target.getHost();
          int port = target.getPort();

          // A target with an empty host produces no log lines at all.
          if (Strings.isNullOrEmpty(host))
            continue;

          this.setStatus("Getting IP address: " + host);
          String ipAddress = NetworkUtil.resolveHostAddress(host);
          String message = "'" + host + "' IP: " + ipAddress;
          // The third LogEntry argument is true when resolution returned null. For the ping and
          // port entries it is true when the check reports not reachable.
          LogEntry ipAddressEntry = new LogEntry(message, false, ipAddress == null);

          this.setStatus("Pinging: " + host);
          // The cast unboxes the Integer timeout.
          ConnectivityResult pingConnectivityResult = NetworkUtil.checkReachable(host, (int) requestTimeoutMs);
          // Example: "'h' pingable: false (detail)", where the parenthesised part appears only
          // when the result carries a message.
          String pingMessage = "'" + host + "' pingable: " + pingConnectivityResult.getReachable() +
              (pingConnectivityResult.getMessage() != null ? " (" + pingConnectivityResult.getMessage() + ")" : "");
          LogEntry pingEntry = new LogEntry(pingMessage, false, !pingConnectivityResult.getReachable());

          String hostStr = host + ":" + port;

          this.setStatus("Checking host/port: " + hostStr);
          ConnectivityResult hostPortConnectivityResult = NetworkUtil.checkTcpConnect(host, port, (int) requestTimeoutMs);
          String hostPortMessage = "'" + hostStr + "' port open: " + hostPortConnectivityResult.getReachable() +
              (hostPortConnectivityResult.getMessage() != null ? " (" + hostPortConnectivityResult.getMessage() + ")" : "");
          LogEntry hostPortEntry = new LogEntry(hostPortMessage, false, !hostPortConnectivityResult.getReachable());

          // All three checks still run after a stop request, but their entries are then dropped.
          // Otherwise each target's three entries and its separator are added in one batch.
          if (this.isStopped() == false)
          {
            Platform.runLater(() -> logEntries.addAll(ipAddressEntry,
                pingEntry,
                hostPortEntry,
                new LogEntry("----------------------", true, false)));
          }
        }

        // The End line is left out when the task was stopped.
        if (this.isStopped() == false)
        {
          Platform.runLater(() -> logEntries.addAll(
              new LogEntry("End: " + LocalDateTime.now(), true, false)
          ));
        }

        return true;
      }
    };

    // The dialog shows the throwable's message, and the full stack trace goes to the log.
    testConnectionsTask.setErrorHandler(t -> {
      log.error("A problem occurred when testing connections", t);

      context.getDialogs()
          .showErrorDialog(ToolbarButtons.windowOf(view),
              Localizer.localize("Connection Test Error"),
              t.getMessage(),
              t);
    });

    context.getTaskRunner().run(view, "Testing connections...", testConnectionsTask, true);
  }
}
