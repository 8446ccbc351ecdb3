package com.brabevex.kafkio.gui;

import com.airhacks.afterburner.injection.Injector;
import com.brabevex.common.javafx.gui.DialogService;
import com.brabevex.common.javafx.gui.MaskerManager;
import com.brabevex.common.javafx.gui.UncaughtHandler;
import com.brabevex.common.javafx.gui.controls.helpers.ToolbarButtons;
import com.brabevex.common.javafx.gui.util.FileMonitor;
import com.brabevex.common.javafx.gui.util.FxRunner;
import com.brabevex.common.javafx.logic.exception.CtFxException;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.common.util.TextUtils;
import com.brabevex.common.util.ipc.MessageBox;
import com.brabevex.kafkio.cli.KafkIoBootstrap;
import com.brabevex.kafkio.gui.help.MemoryStatsMonitor;
import com.brabevex.kafkio.gui.help.UpdateChecker;
import com.brabevex.kafkio.gui.icon.IconLoader;

import ct.alert.AlertConfig;
import ct.alert.OPAlertService;
import app.buildinfo.BuildInfo;
import app.buildinfo.Version;
import app.devtool.DevNodeInfoTool;
import ct.keys.KeyShortcuts;
import ct.proxy.ProxyConfigurator;
import ct.settings.AppSettings;
import ct.settings.WindowState;
import ct.style.StyleManager;
import ct.logging.AppLogger;
import ct.system.DesktopLauncher;
import app.tasks.BackgroundTasks;

import impl.org.controlsfx.skin.DecorationPane;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.application.Preloader;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.input.KeyEvent;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import lombok.Generated;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KafkIoGUI extends Application {
  // Logger for the class
  @Generated
  private static final Logger LOG = LoggerFactory.getLogger(KafkIoGUI.class);

  // Settings for the application
  private static AppSettings settings;

  // File monitor for the application
  private static FileMonitor fileMonitor;

  // Build info for the application
  private static BuildInfo buildInfo;

  // Main context for the application
  private static AppContext context;

  // Main frame for the application
  private static KafkIoFrame frame;

  // Flag to track if the window is outside the screen
  private boolean windowOutsideScreen = false;

  // Primary stage for the application
  private Stage stage;

  // Message box for inter-process communication
  private MessageBox<PidMessage> messageBox;

  // Setter for the file monitor
  public static void setFileMonitor(FileMonitor fileMonitor) {
    KafkIoGUI.fileMonitor = fileMonitor;
  }

  // Method to acquire the application lock
  private boolean acquireAppLock(MessageBox<PidMessage> messageBox) throws IOException, CtFxException {
    LOG.info("Attempting to get app lock");

    // Try to acquire the message box
    boolean acquired = messageBox.grab(new MessageListener());

    // If the message box was acquired
    if (acquired) {
      LOG.info("Got app lock");
      return true;
    } else {
      // If the message box was not acquired
      LOG.info("Couldn't get app lock, another instance running");
      long currentPid = ProcessHandle.current().pid();
      PidMessage pidMessage = new PidMessage(List.of("PID: " + currentPid));
      // Try to send the current PID to the message box
      try {
        messageBox.sendMessage(pidMessage);
      } catch (InterruptedException e) {
        throw new IOException(e);
      }
      LOG.info("This instance is exiting");
      return false;
    }
  }

  // Override of the init method from the Application class
  @Override
  public void init() throws Exception {
    super.init();

    // Setup uncaught exception handling
    UncaughtHandler.installHandler(e -> false);

    // Setup logging
    AppLogger.setup();

    // Create a directory for the message box if it doesn't exist
    BuildInfo buildInfo = new BuildInfo(KafkIoBootstrap.class);
    Path appLogDir = AppLogger.getPaths(buildInfo).getAppDir();
    Path socketDir = appLogDir.resolve("mb");
    Files.createDirectories(socketDir);

    // Initialize the message box
    messageBox = new MessageBox<>(socketDir.toString(), PidMessage.class, 1000);

    // Try to acquire the application lock
    final boolean appLockAcquired = acquireAppLock(messageBox);
    final boolean devMode = Version.isDevMode();
    // If the lock was not acquired and not in dev mode, shutdown the application
    if (!appLockAcquired && !devMode) {
      System.out.println("Another instance of KafkIO is already open.");
      LOG.info("Shutting down as other instance detected.");
      stop();
      Platform.exit();
      return;
    }

    // Add a delay and update the preloader notifications
    final int max = 40;
    for (int i = 0; i < max; i++) {
      notifyPreloader(new Preloader.ProgressNotification(((i + 1.0) / max)));
      Thread.sleep(20);
    }
  }

  // Override of the start method from the Application class
  @Override
  public void start(final Stage primaryStage) throws IOException {
    this.stage = primaryStage;

    // Retrieve settings from the Injector
    KafkIoGUI.settings = Injector.instantiateModelOrService(AppSettings.class);

    // Retrieve BuildInfo from the Injector
    buildInfo = Injector.instantiateModelOrService(BuildInfo.class);

    // Create a DesktopLauncher instance using the Injector
    DesktopLauncher doc = Injector.instantiateModelOrService(DesktopLauncher.class);

    // Set up the DialogService instance and register it with the Injector
    AppDialogService dialogService = new AppDialogService(this.stage, doc, KafkIoGUI.settings);
    Injector.setModelOrService(DialogService.class, dialogService);

    // Set up the WindowHelper instance and register it with the Injector
    Injector.setModelOrService(WindowHelper.class, new WindowHelper(stage));

    // Retrieve an AppContext instance from the Injector and assign it to the class
    // variable
    KafkIoGUI.context = Injector.instantiateModelOrService(AppContext.class);

    // Create a KafkIoFrame instance using the stage, context, and file manager
    frame = new KafkIoFrame(stage, context, context.getFileManager());

    // Initialize the frame
    LOG.debug("Initializing frame");
    frame.init();

    // Retrieve the WindowState from the settings
    WindowState ws = KafkIoGUI.settings.getWindowState();

    // Configure the stage properties
    this.stage.setMinHeight(330);
    this.stage.setMinWidth(580);

    // Set the stage to maximized mode if the WindowState is maximized
    if (ws.isMaximized()) {
      this.stage.setMaximized(true);
    }

    // Ensure the stage is within the main screen:
    // only if one screen is used and the stage position is not within the screen
    // bounds, then reset.
    if (Screen.getScreens().size() == 1) {
      if (!Screen.getPrimary().getBounds().contains(KafkIoGUI.settings.getWindowState().getX(),
          KafkIoGUI.settings.getWindowState().getY())) {
        LOG.debug("The KafkIO window is outside the main screen");
        this.stage.setX(0);
        this.stage.setY(0);

        this.stage.setWidth(1366);
        this.stage.setHeight(768);

        // Mark the window as being outside
        this.windowOutsideScreen = true;
      } else {
        this.stage.setX(ws.getX());
        this.stage.setY(ws.getY());
        this.stage.setWidth(ws.getWidth());
        this.stage.setHeight(ws.getHeight());
      }
    } else {
      this.stage.setX(ws.getX());
      this.stage.setY(ws.getY());
      this.stage.setWidth(ws.getWidth());
      this.stage.setHeight(ws.getHeight());
    }

    final Stage mainStage = this.stage;

    if (LOG.isDebugEnabled()) {
      final String verboseMessages = "SCREEN DATA:" + "mainStage.WINDOW_MAXIMISED: " + mainStage.isMaximized() + "\n"
          + "mainStage.POS_X: " + mainStage.getX() + "\n" + "mainStage.POS_Y: " + mainStage.getY() + "\n"
          + "mainStage.SIZE_X: " + mainStage.getWidth() + "\n" + "mainStages.SIZE_Y: " + mainStage.getHeight() + "\n";
      LOG.debug(verboseMessages);
    }

    // Create the main scene with the stage
    DecorationPane root = new DecorationPane();
    root.setId("outerDecorationPane");
    root.setAlignment(Pos.TOP_LEFT);
    root.getChildren().addAll(frame, Injector.instantiateModelOrService(MaskerManager.class).getMaskerPane());
    Scene scene = new Scene(root, 1366, 768);

    StyleManager styleManager = Injector.instantiateModelOrService(StyleManager.class);
    styleManager.applyTo(scene);

    // Add an event filter to the scene
    scene.addEventFilter(KeyEvent.KEY_PRESSED, (final KeyEvent event) -> KeyShortcuts.handle(scene, event));

    // Set the icon, scene, and show the stage
    this.stage.getIcons().addAll(IconLoader.getAppIconImages());
    this.stage.setScene(scene);
    this.stage.show();

    // Set up a listener for the close button
    this.stage.setOnCloseRequest((final WindowEvent event) -> {
      if (!this.windowOutsideScreen) {
        KafkIoGUI.this.frame.saveWindowState();
      }
      if (!KafkIoGUI.this.frame.close()) {
        // Closing was cancelled, keep the window open
        event.consume();
      }
    });

    // Run later tasks
    Platform.runLater(this::openClusterConfigOnStart);
    if (!fileMonitor.isActive()) {
      frame.getDialogService().showMessage(ToolbarButtons.windowOf(frame),
          Localizer.translate(
              "Unable to monitor file changes. Please close files and processes and restart. You may encounter errors if you continue with this session."));
    }

    // Open the developer tool in dev mode
    if (Version.isDevMode()) {
      FxRunner.runDelayed(() -> new DevNodeInfoTool(frame), 1L, TimeUnit.SECONDS);
    }

    // Start the alert service when enabled
    if (AlertConfig.isEnabled()) {
      AlertConfig.initialize();
      OPAlertService.start();
    }

    // Start the update checker and memory stats monitor
    new UpdateChecker(buildInfo.version, context).scheduleChecks();
    new MemoryStatsMonitor(context).start();

    // Configure and potentially set up a proxy and authentication
    if (settings.getProxy().isEnabled() && settings.getProxy().isAuthenticated()) {
      if (settings.getProxy().isPasswordStored() && TextUtils.isNotBlank(settings.getProxy().getPassword())) {
        ProxyConfigurator.apply(settings.getProxy());
      } else {
        Optional<String> password = Injector
            .instantiateModelOrService(DialogService.class).askChoice(
                ToolbarButtons.windowOf(frame), Localizer.translate("Proxy configuration"),
                Localizer.translate("Proxy requires password"), Localizer.translate("Password"));
        if (password.isPresent()) {
          settings.getProxy().setPassword(password.get());
          ProxyConfigurator.apply(settings.getProxy());
        } else {
          LOG.warn("No proxy password specified");
        }
      }
    }

    // Schedule a background task
    BackgroundTasks.DEFAULT
        .schedule(() -> context.getBackgroundJob().run(), TimeUnit.MILLISECONDS);
    context.getStartupService().start();
  }

  // Override of the stop method from the Application class
  @Override
  public void stop() {
    // Log a message indicating that the shutdown is in progress
    LOG.info("Shutdown requested");

    // Stop the alert service
    OPAlertService.stop();

    // Release the application icons
    AppIcons.dispose();

    // Release the message box lock
    this.messageBox.release();

    // Log a message indicating that the application has been stopped
    LOG.info("Stopped.");
  }

  // Method to open the cluster configuration on startup
  private void openClusterConfigOnStart() {
    this.frame.openClusterConfig();
  }

  // Inner class to represent a PID message
  private static class PidMessage extends ArrayList<String> {

    // Constructor for the PidMessage class
    public PidMessage(List<String> pids) {
      super(pids);
    }

    // Serial version UID for the class
    static final long serialVersionUID = 10L;
  }

  // Inner class to handle message box events
  private final class MessageListener implements MessageBox.Listener {

    // Outer class instance
    final KafkIoGUI owner;

    // Constructor for the MessageListener class
    public MessageListener() {
      this.owner = KafkIoGUI.this;
    }

    // Method to handle errors from the message box
    @Override
    public final void onError(final Exception exception) {
      LOG.error("MessageBox exception", exception);
    }

    // Method to handle messages from the message box
    @Override
    public final void onMessage(final Object message) {
      PidMessage pidMessage = (PidMessage) message;
      // Run a task later to focus the stage
      Platform.runLater(() -> WindowHelper.bringToFront(this.owner.stage));
      LOG.info("Received from message box: {}", pidMessage);
    }
  }
}
