/*
 * Starts the application in a fixed order. It routes java.util.logging into SLF4J, strips -D
 * system properties from the arguments and pre-parses them only to learn the debug flag, then
 * configures tinylog before the first logger is obtained. After that it loads the native
 * compression libraries and applies the Kerberos, proxy and truststore settings held in
 * preferences. Finally it parses the arguments again with full error handling, lets StartupHandler
 * act on them, and launches the JavaFX GUI. The first parse swallows errors because the second one
 * reports them and prints help.
 */
package com.brabevex.kafkio.cli;

import com.airhacks.afterburner.injection.Injector;
import com.brabevex.common.javafx.gui.util.FileMonitor;
import com.brabevex.common.javafx.logic.exception.CtFxException;
import com.brabevex.common.util.DateUtil;
import com.brabevex.kafkio.gui.AppIcons;
import com.brabevex.kafkio.gui.KafkIoGUI;
import com.brabevex.kafkio.gui.GuiInitializer;
import com.brabevex.kafkio.gui.SplashPreloader;
import com.github.javakeyring.BackendNotSupportedException;

import app.buildinfo.BuildInfo;
import app.buildinfo.Version;
import app.config.TrustStoreConfig;
import app.desktop.DesktopActions;
import ct.download.ProxyAuthenticator;
import ct.download.ProxySetup;
import app.download.SettingsModel;
import ct.logging.AppLogger;
import ct.prefs.AppPreferences;
import ct.prefs.KerberosSettings;
import ct.tls.TrustStoreFactory;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.Authenticator;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import net.jpountz.util.Native;

import org.apache.commons.cli.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.bridge.SLF4JBridgeHandler;
import org.tinylog.configuration.Configuration;

public class KafkIoBootstrap {

    /**
     * Assigned only by initLogger, after tinylog has been configured or found frozen; it is null
     * before that, so nothing may log earlier.
     */
    private static Logger logger;
    /**
     * Set by the first argument pass and used only to choose the tinylog level.
     */
    private static boolean debugMode;

    /**
     * Starts KafkIO and launches the GUI.
     *
     * @param args passed down from main, containing command line arguments
     */
    public static void startApplication(String[] args) throws BackendNotSupportedException, CtFxException {
        // route java.util.logging through SLF4J
        SLF4JBridgeHandler.removeHandlersForRootLogger();
        SLF4JBridgeHandler.install();

        BuildInfo buildInfo = new BuildInfo(KafkIoBootstrap.class);

        // Parse and strip out system properties (-Dkey=value) and pass rest of args down to cli
        try {
            List<String> appArgs = new ArrayList<>();
            for (String arg : args) {
                // A -D argument must have a non-empty key: "-Dfoo=bar" has '=' at index 5, giving
                // key "foo" and value "bar", while "-D=x" (index 2) and "-Dfoo" (index -1) are
                // rejected.
                if (arg.startsWith("-D")) {
                    int index = arg.indexOf('=');
                    if (index > 2) {
                        System.setProperty(
                                arg.substring(2, index),
                                arg.substring(index + 1));
                    } else {
                        System.err.println("Invalid system property argument: " + arg);
                    }
                } else {
                    appArgs.add(arg);
                }
            }
            // Reassigned so the second parse and the JavaFX launch see only the non -D arguments.
            args = appArgs.toArray(new String[0]);
            CommandLineOptions options = new CommandLineOptions(buildInfo, args);
            debugMode = options.isDebugRequested();
        } catch (ParseException e) {
            // parse errors are reported later, when the arguments are processed again
            debugMode = false;
        }

        AppLogger.initialize();
        AppLogger.setup(buildInfo);


        // Create our log directory and initialize logging
        Path logsDirPath = DesktopActions.getLogsDir(buildInfo);
        try {
            Files.createDirectories(logsDirPath);
            Map<String, String> conf = new HashMap<>();
            conf.put("writer", "gui");
            conf.put("writerConsole", "console");
            conf.put("writerFile.format", "{date:yyyy-MM-dd HH:mm:ss.SSS} [{uptime}] [{thread}] [{level}] {class}.{method}() - {message}");
            conf.put("writerConsole.format", "{date:yyyy-MM-dd HH:mm:ss.SSS} [{uptime}] [{thread}] [{level}] {class}.{method}() - {message}");
            conf.put("writerFile", "rolling file");
            // Debug level only when -x/--debug parsed cleanly in the first pass; a parse error
            // there leaves info.
            conf.put("level", debugMode ? "debug" : "info");
            conf.put("writerFile.file", logsDirPath + File.separator + buildInfo.appDirAppName + "_{date:yyyy-MM-dd}_{count}.log");
            // A new log file starts at each launch, at 20MB and daily, and writerFile.backups
            // keeps 20 old files.
            conf.put("writerFile.policies", "startup, size:20MB, daily");
            conf.put("writerFile.backups", "20");
            conf.put("exception", "strip: jdk.internal");
            conf.put("writerFile.charset", "UTF-8");

            // tinylog rejects configuration changes once it is frozen, so the map is applied only
            // when it is not, and the logger is fetched after that.
            if (Configuration.isFrozen()) {
                initLogger();
                logger.warn("tinylog was ALREADY initialized, logging configuration will not be applied");
            } else {
                conf.forEach(Configuration::set);
                initLogger();
            }
        } catch (IOException e) {
            // The map is not applied on this path, so logging runs with tinylog's existing
            // configuration.
            initLogger();
            logger.error("Could not create log directory {}", logsDirPath, e);
        }

        long startTime = System.currentTimeMillis();
        long jvmStart = ManagementFactory.getRuntimeMXBean().getStartTime();
        // Milliseconds from JVM start to this point, used only for the log line below.
        long diff = startTime - jvmStart;

        logger.info("JVM startup time: {}", DateUtil.formatDuration(diff));


        // Ensure native libraries are loaded
        if (AppLogger.loadNativeLibraries) {
            String architecture = System.getProperty("os.arch");
            // Only amd64 is handled; on any other architecture the libraries are not loaded here.
            if ("amd64".equals(architecture)) {
                // temporarily report x86_64 while the native libraries are loaded
                try {
                    // os.arch is process-wide, so the finally block restores the real value even
                    // if loading fails.
                    System.setProperty("os.arch", "x86_64");
                    Native.load();
                    com.github.luben.zstd.util.Native.load();
                } catch (Throwable e) {
                    logger.error("Couldn't load native libraries", e);
                } finally {
                    System.setProperty("os.arch", architecture);
                }
            }
        }

        // Start the application once dependency injection is set up
        try {
            // The instance is discarded; it is built only for its constructor's effects, before
            // the injector is asked for the preferences model.
            new GuiInitializer();

            AppPreferences preferences = Injector.instantiateModelOrService(AppPreferences.class);

            // node() creates the preferences node if it does not exist; the returned node is not
            // used.
            Preferences.userRoot().node("/com/brabevex/kafkio");

            // Apply Kerberos security settings
            KerberosSettings krb5Security = preferences.getKerberosSettings();
            String krb5Config = krb5Security.getConfigPath();
            // A configured path takes precedence over the KRB5_CONFIG environment variable; if
            // neither is set, the property is left as it was.
            if (krb5Config != null && !krb5Config.isBlank()) {
                System.setProperty("java.security.krb5.conf", krb5Config);
                logger.info("Set java.security.krb5.conf={}", krb5Config);
            } else {
                String envKrb5Config = System.getenv("KRB5_CONFIG");
                if (envKrb5Config != null && !envKrb5Config.isBlank()) {
                    System.setProperty("java.security.krb5.conf", envKrb5Config);
                    logger.info("Set java.security.krb5.conf={} (from KRB5_CONFIG env var)", envKrb5Config);
                }
            }

            String krb5Realm = krb5Security.getRealm();
            if (krb5Realm != null && !krb5Realm.isBlank()) {
                System.setProperty("java.security.krb5.realm", krb5Realm);
                logger.info("Set java.security.krb5.realm={}", krb5Realm);
            }

            String krb5Kdc = krb5Security.getKdc();
            if (krb5Kdc != null && !krb5Kdc.isBlank()) {
                System.setProperty("java.security.krb5.kdc", krb5Kdc);
                logger.info("Set java.security.krb5.kdc={}", krb5Kdc);
            }

            // Apply proxy settings
            SettingsModel downloadSettings = preferences.getProxySettings();
            ProxySetup.apply(downloadSettings);

            // The authenticator is installed only when the proxy is enabled, proxy authentication
            // is enabled and credentials exist.
            if (downloadSettings.isProxyEnabled() && downloadSettings.isAuthEnabled()
                    && downloadSettings.hasCredentials()) {
                Authenticator.setDefault(new ProxyAuthenticator());
            }

            // Initialize shared truststore
            TrustStoreConfig trustStoreConfig = preferences.getTrustStoreConfig();
            TrustStoreFactory.configure(
                    Path.of(trustStoreConfig.getTrustStorePath()),
                    trustStoreConfig.isEnabled());


            // command line argument handling
            try {
                FileMonitor fileMonitor = AppIcons.getFileMonitor();
                // Second parse of the same arguments; a ParseException here reaches the inner
                // catch, which prints help.
                StartupHandler startupHandler = new StartupHandler(StartupHandler.StartMode.INITIAL_START,
                        new CommandLineOptions(buildInfo, args), preferences, fileMonitor);
                // True after --version or --help; the process exits before any GUI is created.
                if (startupHandler.shouldExit()) {
                    logger.debug("KafkIO shut down after processing command line arguments");
                    System.exit(0);
                    return;
                } else {
                    KafkIoGUI.setFileMonitor(fileMonitor);
                }

                if (!Version.isSplashDisabled()) {
                    // Must be set before launch, since JavaFX reads the preloader class when
                    // launching.
                    System.setProperty("javafx.preloader", SplashPreloader.class.getName());
                }
                // Application.launch blocks until the JavaFX application exits.
                KafkIoGUI.launch(KafkIoGUI.class, args);
            } catch (Exception e) {
                // Any exception in this block, including one from the GUI launch, prints the
                // option help and exits.
                logger.error("Problem parsing arguments", e);
                CommandLineOptions.printHelp();
                System.exit(0);
                return;
            }
        } catch (Exception e) {
            // Failures from the preference, Kerberos, proxy or truststore steps end here; the
            // process logs them and exits.
            logger.error("Unexpected exception", e);
            System.exit(0);
        }
    }

    private static void initLogger() {
        logger = LoggerFactory.getLogger(KafkIoBootstrap.class);
    }
}
