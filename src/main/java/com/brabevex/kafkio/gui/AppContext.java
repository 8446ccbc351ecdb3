/*
 * Holds one shared instance of each service and model the views use, and hands them out through
 * getters, many of which are aliases returning the same object. The Injector fills the @Inject
 * fields only after construction. So anything built in field initializers or the constructor must
 * reach settings through a supplier, and getters that need settings build their object on first
 * call. Most other services are created eagerly and share one AdminClientProvider. Some getters
 * return a new wrapper on every call, and some resolve their object through the Injector each
 * time.
 */
package com.brabevex.kafkio.gui;

import com.airhacks.afterburner.injection.Injector;
import com.brabevex.common.javafx.gui.ClipboardUtil;
import com.brabevex.common.javafx.gui.DialogService;
import com.brabevex.common.javafx.gui.DialogStageFactory;
import com.brabevex.kafkio.gui.cluster.ClusterData;

import app.buildinfo.BuildInfo;
import app.desktop.DesktopActions;
import app.ksqldb.KsqlDbService;

import app.admin.AdminService;
import app.consumer.ConsumerService;
import app.topic.TopicAdmin;
import app.topic.TopicService;

import com.brabevex.common.javafx.gui.MaskedTaskRegistry;

import ct.browser.BrowserLauncher;
import ct.config.Configuration;
import ct.broker.BrokerSelection;
import ct.kafka.AdminClientProvider;
import ct.kafka.ClusterStatsPoller;
import ct.kafka.KafkaService;
import ct.kafka.OffsetService;
import ct.kafka.SettingsService;
import ct.settings.SettingsModel;
import ct.settings.SettingsContext;
import ct.core.CoreServices;
import com.brabevex.kafkio.gui.cluster.connect.ConnectModel;
import com.brabevex.kafkio.gui.cluster.schemaregistry.SchemaRegistryModel;
import com.brabevex.kafkio.logic.kafka.client.MessagePoller;
import com.brabevex.kafkio.logic.kafka.client.MessageProducer;
import ct.serde.Serdes;
import ct.ksqldb.KsqlDbClient;
import ct.kafka.ConnectionService;
import ct.settings.SettingsSaver;
import ct.preferences.PreferenceStore;
import ct.services.AppServices;
import ct.settings.AppSettings;
import ct.settings.KafkaSettings;
import ct.settings.ViewPreferences;
import ct.tools.KafkaTools;
import ct.system.DesktopLauncher;
import ct.view.ViewFactory;

import jakarta.inject.Inject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;

import javafx.stage.Stage;

/**
 * The application's services and shared state, as the views and commands reach them. Built by the
 * afterburner Injector once the main window's services are registered.
 */
public class AppContext {

    /**
     * These stay null until the Injector fills them after the constructor returns; nothing in
     * field initializers or the constructor may read them directly.
     */
    @Inject
    private BuildInfo buildInfo;
    @Inject
    private AppSettings settings;
    @Inject
    private PreferenceStore preferences;
    @Inject
    private DesktopLauncher document;
    @Inject
    private DialogService dialogService;
    @Inject
    private AppTaskRunner taskRunner;
    @Inject
    private WindowHelper windowHelper;
    @Inject
    private UiState uiState;
    @Inject
    private Configuration configuration;
    @Inject
    private CoreServices coreServices;

    /**
     * Created with the context, one per context; every getter naming one of them returns this same
     * instance.
     */
    private final AppState appState = new AppState();
    private final AppUsage usage = new AppUsage();
    private final ViewFactory instanceFactory = new ViewFactory();
    private final StartupService startupService = new StartupService();
    private final ClipboardUtil clipboardUtil = new ClipboardUtil();
    private FileManager fileManager;
    private KafkIoFrame mainView;
    /**
     * One provider shared by the Kafka, settings, stats, offset, topic and admin services, so they
     * all work through the same admin clients. It is declared above them because field
     * initializers run in text order, and a later declaration would pass null.
     */
    private final AdminClientProvider adminClientProvider = new AdminClientProvider();
    private final KafkaService kafkaService = new KafkaService(adminClientProvider);
    private final SettingsService settingsService = new SettingsService(adminClientProvider);
    private final ClusterStatsPoller clusterStatsPoller = new ClusterStatsPoller(adminClientProvider);
    private final BrokerSelection brokerSelection = new BrokerSelection();
    private SettingsModel settingsModel;
    private final ConnectModel connectModel = new ConnectModel();
    private final ClusterData clusterData = new ClusterData();
    private final SchemaRegistryModel schemaRegistryModel = new SchemaRegistryModel();
    private final ClusterState clusterState = new ClusterState();
    /**
     * The supplier reads settings at call time, because settings is still null while field
     * initializers run.
     */
    private final KsqlDbClient ksqlDbClient = new KsqlDbClient(() -> settings.getConfig());
    private final KsqlDbService ksqlDbService = new KsqlDbService(ksqlDbClient);
    private final OffsetService offsetService = new OffsetService(adminClientProvider);
    private final ConsumerService consumerService = new ConsumerService();
    private final Serdes serdes = new Serdes();
    private final MessagePoller messagePoller = new MessagePoller();
    /**
     * Uses the same Serdes instance that serdes() returns.
     */
    private final MessageProducer producer = new MessageProducer(serdes);
    private final TopicAdmin topicAdmin = new TopicAdmin(adminClientProvider);
    /**
     * Takes clusterState, which must stay declared above this line for the same ordering reason.
     */
    private final TopicService topicService = new TopicService(clusterState);
    private final AdminService adminService = new AdminService(adminClientProvider);
    private KafkaTools kafkaTools;
    /**
     * The one registry behind tasks(), taskRegistry(), getTaskRegistry() and
     * getMaskedTaskRegistry().
     */
    private final AppTaskRegistry taskRegistry = new AppTaskRegistry();

    /**
     * KafkaSettings.use installs a supplier that is checked on every call. Before injection it
     * returns a new default KafkaSettings each time; afterwards it returns the stored config.
     */
    public AppContext() {
        // a context made without injection (in tests) has no stored settings: the defaults apply
        KafkaSettings.use(() -> settings != null ? settings.getConfig() : new KafkaSettings());
    }

    public BuildInfo getBuildInfo() {
        return buildInfo;
    }

    /**
     * getAppInfo, getLogSettings and getConfig all return the same BuildInfo as getBuildInfo.
     */
    public BuildInfo getAppInfo() {
        return buildInfo;
    }

    public BuildInfo getLogSettings() {
        return buildInfo;
    }

    public AppSettings getSettings() {
        return settings;
    }

    public PreferenceStore getPreferences() {
        return preferences;
    }

    public UiState getUiState() {
        return uiState;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public AppState getAppState() {
        return appState;
    }

    /**
     * Same object as getAppState.
     */
    public AppState getState() {
        return appState;
    }

    public AppUsage getUsage() {
        return usage;
    }

    public DialogService getDialogService() {
        return dialogService;
    }

    /**
     * The one injected runner; getBusyIndicator, taskExecutor, progressRunner, taskOverlay,
     * taskRunner, jobRunner, progress and getExecutor all return it.
     */
    public AppTaskRunner getTaskRunner() {
        return taskRunner;
    }

    /**
     * Shows a progress mask while a task runs; the same runner as getTaskRunner().
     */
    public AppTaskRunner getBusyIndicator() {
        return taskRunner;
    }

    /**
     * The one ViewFactory, also returned by getComponents, getViewFactory, viewFactory and
     * getWindowFactory.
     */
    public ViewFactory getInstanceFactory() {
        return instanceFactory;
    }

    public ViewFactory getComponents() {
        return instanceFactory;
    }

    public ViewFactory getViewFactory() {
        return instanceFactory;
    }

    public BuildInfo getConfig() {
        return buildInfo;
    }

    public CoreServices getCoreServices() {
        return coreServices;
    }

    /**
     * getItems, clipboard and getClipboardUtil return this same ClipboardUtil.
     */
    public ClipboardUtil getClipboard() {
        return clipboardUtil;
    }

    public ClipboardUtil getItems() {
        return clipboardUtil;
    }

    /**
     * Asks the Injector on every call; getDockManager, getDialogStageFactory, getViewManager,
     * windowService, getStageManager and getWindowManager all go through here.
     */
    public DialogStageFactory getStageFactory() {
        return Injector.instantiateModelOrService(DialogStageFactory.class);
    }

    public Stage getStage() {
        // Delegates to the injected WindowHelper, so injection must be done before the first call.
        return windowHelper.getStage();
    }

    /**
     * getBrowser returns the same launcher; getBrowserLauncher wraps it in a new BrowserLauncher
     * on each call.
     */
    public DesktopLauncher getDocument() {
        return document;
    }

    public DesktopLauncher getBrowser() {
        return document;
    }

    public DesktopActions getDesktop() {
        return document.getDesktop();
    }

    /**
     * The environment of the programs started from the application.
     */
    public Map<String, String> getEnvironment() {
        // System.getenv returns an unmodifiable map, so callers that add variables must copy it
        // first.
        return System.getenv();
    }

    /**
     * Built on the first call from the injected settings and kept. The method is synchronized, so
     * two threads making the first call still get one instance.
     */
    public synchronized FileManager getFileManager() {
        if (fileManager == null) {
            fileManager = new FileManager(settings);
        }
        return fileManager;
    }

    /**
     * Creates the log folder the console opens in.
     */
    public void prepareConsole() {
        // Delegates to the injected launcher, so injection must be done before this call.
        document.prepare();
    }

    /**
     * Work started in the background once the main window shows: counts this start in the usage
     * figures.
     */
    public Runnable getBackgroundJob() {
        // The method reference binds this context's usage; each run of the returned Runnable
        // records one launch.
        return usage::recordLaunch;
    }

    public StartupService getStartupService() {
        return startupService;
    }

    /**
     * The main window's content, with the tabs of the open clusters.
     */
    public KafkIoFrame getMainView() {
        // Null until setMainView is called from this package.
        return mainView;
    }

    void setMainView(KafkIoFrame mainView) {
        this.mainView = mainView;
    }

    public AdminClientProvider getAdminClientProvider() {
        return adminClientProvider;
    }

    public Serdes serdes() {
        return serdes;
    }

    public MessagePoller messagePoller() {
        return messagePoller;
    }

    public MessageProducer producer() {
        return producer;
    }

    public KafkaService getKafkaService() {
        return kafkaService;
    }

    public SettingsService getSettingsService() {
        return settingsService;
    }

    /**
     * Posts the health of the open clusters to the health log.
     */
    public ClusterStatsPoller getClusterStatsPoller() {
        return clusterStatsPoller;
    }

    public BrokerSelection getBrokerSelection() {
        return brokerSelection;
    }

    /**
     * Follows the same lazy pattern as getFileManager: it needs the injected settings and is built
     * once.
     */
    public synchronized SettingsModel getSettingsModel() {
        if (settingsModel == null) {
            settingsModel = new SettingsModel(settings);
        }
        return settingsModel;
    }

    public ClusterState getClusterState() {
        return clusterState;
    }

    public Notifier getNotifier() {
        // A new Notifier on each call, wrapping the injected dialog service.
        return new Notifier(dialogService);
    }

    /**
     * getUserSettings, getAppSettings and getSettings return the same injected AppSettings.
     */
    public AppSettings getUserSettings() {
        return settings;
    }

    /**
     * Takes undocked panes into stages of their own.
     */
    public DialogStageFactory getDockManager() {
        return getStageFactory();
    }

    public KsqlDbClient getKsqlDbClient() {
        return ksqlDbClient;
    }

    public KsqlDbService getKsqlDbService() {
        return ksqlDbService;
    }

    /**
     * Same service as getKsqlDbService.
     */
    public KsqlDbService getKsqlService() {
        return ksqlDbService;
    }

    /**
     * Resolved through the Injector on every call, like getClusters.
     */
    public ConnectionService getConnectionService() {
        return Injector.instantiateModelOrService(ConnectionService.class);
    }

    /**
     * The saved cluster connections.
     */
    public SettingsSaver getClusters() {
        return Injector.instantiateModelOrService(SettingsSaver.class);
    }

    public DialogService getDialogs() {
        return dialogService;
    }

    /**
     * The tasks running under a mask.
     */
    public MaskedTaskRegistry tasks() {
        return taskRegistry;
    }

    public AppTaskRunner taskExecutor() {
        return taskRunner;
    }

    public AppTaskRunner progressRunner() {
        return taskRunner;
    }

    public AppTaskRunner taskOverlay() {
        return taskRunner;
    }

    public DialogStageFactory getDialogStageFactory() {
        return getStageFactory();
    }

    /**
     * Makes sure the user's home folder exists, as the default place for saved files.
     */
    public void prepareUserHome() {
        try {
            // createDirectories succeeds when the folder already exists. A failure is rethrown
            // unchecked, so callers need no throws clause.
            Files.createDirectories(DesktopActions.getUserHome());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Shows the dialog stages (network tool, sample docker-compose).
     */
    public DialogStageFactory getViewManager() {
        return getStageFactory();
    }

    /**
     * The user did something: today counts as an active day.
     */
    public void onUserAction() {
        usage.recordActiveDay();
    }

    /**
     * Made with the context, on the FX thread, so that ClipboardUtil.copyToClipboard has the system
     * clipboard.
     */
    public ClipboardUtil getClipboardUtil() {
        return clipboardUtil;
    }

    public OffsetService getOffsetService() {
        return offsetService;
    }

    public TopicService topicService() {
        return topicService;
    }

    public TopicAdmin topicAdmin() {
        return topicAdmin;
    }

    public TopicAdmin kafka() {
        // Same TopicAdmin as topicAdmin().
        return topicAdmin;
    }

    public AdminService getAdminService() {
        return adminService;
    }

    /**
     * Created once, on the first call, and bound to the table settings and showFieldInfo property
     * the settings hold at that time.
     */
    public synchronized KafkaTools kafkaTools() {
        if (kafkaTools == null) {
            kafkaTools = new KafkaTools(settings.getViewSettings().getTableSettings(),
                    settings.getDisplaySettings().showFieldInfoProperty());
        }
        return kafkaTools;
    }

    public AppSettings getAppSettings() {
        return settings;
    }

    public AppServices getServices() {
        // A new AppServices on each call, built from a new settings() result and a new
        // BrowserLauncher.
        return new AppServices(settings(), getBrowserLauncher());
    }

    public BrowserLauncher getBrowserLauncher() {
        return new BrowserLauncher(document);
    }

    /**
     * The table and info settings, as the topic tables read them.
     */
    public ViewPreferences settings() {
        // A new ViewPreferences on each call, built from the current table settings, the
        // showFieldInfo property and dumpPreferences.
        return new ViewPreferences(settings.getViewSettings().getTableSettings(),
                settings.getDisplaySettings().showFieldInfoProperty(), settings.dumpPreferences());
    }

    public MaskedTaskRegistry taskRegistry() {
        return taskRegistry;
    }

    public MaskedTaskRegistry getTaskRegistry() {
        return taskRegistry;
    }

    public MaskedTaskRegistry getMaskedTaskRegistry() {
        return taskRegistry;
    }

    public ClipboardUtil clipboard() {
        return clipboardUtil;
    }

    public AppTaskRunner taskRunner() {
        return taskRunner;
    }

    /**
     * dialogService, dialogs, getDialogs and getDialogService return the same injected service.
     */
    public DialogService dialogService() {
        return dialogService;
    }

    public DialogService dialogs() {
        return dialogService;
    }

    public AppTaskRunner jobRunner() {
        return taskRunner;
    }

    public AppTaskRunner progress() {
        return taskRunner;
    }

    public ViewFactory viewFactory() {
        return instanceFactory;
    }

    public ConnectModel getConnectModel() {
        return connectModel;
    }

    public SchemaRegistryModel getSchemaRegistryModel() {
        return schemaRegistryModel;
    }

    /**
     * The GUI state of the open clusters: consumer groups, ACLs and their selections.
     */
    public ClusterData getClusterData() {
        return clusterData;
    }

    public ViewFactory getWindowFactory() {
        return instanceFactory;
    }

    /**
     * Shows the dialog stages of the topic views.
     */
    public DialogStageFactory windowService() {
        return getStageFactory();
    }

    public DialogStageFactory getStageManager() {
        return getStageFactory();
    }

    /**
     * Shows the non-modal windows (connector config, schema).
     */
    public DialogStageFactory getWindowManager() {
        return getStageFactory();
    }

    /**
     * The runner the auto refresh schedules on.
     */
    public AppTaskRunner getExecutor() {
        return taskRunner;
    }

    public ConsumerService getConsumerService() {
        return consumerService;
    }

    public SettingsContext getSettingsContext() {
        // Wraps a new settings() result, so each SettingsContext sees the settings as they are at
        // this call.
        return new SettingsContext(settings());
    }
}
