/*
 * Runs the Help menu's background jobs against a local HTTP process launched from a single Java
 * source file, with user.home moved to a temporary folder. Setup starts that process on a free
 * port and waits until it accepts connections. It then builds the application context on the
 * JavaFX thread with a dialog service that records dialogs and notifications instead of showing
 * them, and points the build info's update and issue URLs at the local port. The recorded dialogs,
 * the notifications and the next dialog answer are static and shared by every test, so the update
 * test's counts assume no other test adds to them.
 */
package com.brabevex.kafkio.gui.help;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.airhacks.afterburner.injection.Injector;
import com.brabevex.common.javafx.gui.DialogService;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.AppDialogService;
import com.brabevex.kafkio.gui.GuiInitializer;
import com.brabevex.kafkio.gui.WindowHelper;
import com.brabevex.kafkio.gui.errorconsole.ErrorConsoleViewModel;
import com.brabevex.kafkio.gui.errorconsole.LogLine;
import com.brabevex.kafkio.gui.help.issues.report.IssueReportViewModel;

import app.api.ApiClient;
import app.buildinfo.Version;

import ct.reporting.IssueReporter;
import ct.system.DesktopLauncher;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.scene.control.Dialog;
import javafx.scene.input.Clipboard;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

import testsupport.Fx;

/**
 * The Help menu's jobs against the update/issue API stand-in of stubs/update-api: the update check
 * with its ignore rules, issue submission, and the error console.
 */
class HelpMenuJobsTest {

    /**
     * The JVM's own java binary runs this single source file directly, so the process needs no
     * separate build step.
     */
    private static final Path STAND_IN = Path.of("stubs/update-api/UpdateApiStandIn.java");

    private static Process standIn;
    private static Path versions;
    private static Path home;
    private static String originalHome;
    private static AppContext context;
    /**
     * Every dialog passed to showCustomDialog, in order; the update test counts these.
     */
    private static final List<Dialog<?>> shownDialogs = new ArrayList<>();
    private static final List<String> notifications = new ArrayList<>();
    /**
     * The answer the next custom dialog returns; null makes it return an empty Optional.
     */
    private static Object nextChoice;

    @BeforeAll
    static void start() throws Exception {
        // Settings written during the tests, such as the ignored version, land under this
        // temporary home; stop restores the old value.
        home = Files.createTempDirectory("help-home");
        originalHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());

        int port;
        // Binding port 0 lets the system pick a free port; the socket closes at once and only its
        // number is passed to the process.
        try (var socket = new java.net.ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        versions = home.resolve("versions.txt");
        // The process serves the versions listed in this file, and the update test rewrites it
        // between checks.
        Files.writeString(versions, "1.1.0\n");
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        standIn = new ProcessBuilder(java, STAND_IN.toString(), "--port", String.valueOf(port),
                "--versions-file", versions.toString()).inheritIO().start();
        // The process starts asynchronously, so a request sent before this wait could fail to
        // connect.
        awaitPort(port);

        Fx.start();

        // GUI objects and injected services are built on the JavaFX thread, and the overrides
        // below are registered before AppContext is instantiated so that it is built with them.
        Fx.call(() -> {
            new GuiInitializer();
            Stage stage = new Stage();
            Injector.setModelOrService(DialogService.class,
                    new AppDialogService(stage, Injector.instantiateModelOrService(DesktopLauncher.class), null) {
                        @Override
                        @SuppressWarnings("unchecked")
                        public <R> Optional<R> showCustomDialog(Dialog<R> dialog) {
                            shownDialogs.add(dialog);
                            return Optional.ofNullable((R) nextChoice);
                        }

                        @Override
                        public void showNotification(String message) {
                            notifications.add(message);
                        }
                    });
            Injector.setModelOrService(WindowHelper.class, new WindowHelper(stage));
            context = Injector.instantiateModelOrService(AppContext.class);
            return null;
        });
        String base = "http://localhost:" + port;
        // Set on the context's build info so that the update check and issue submission reach the
        // local process.
        context.getBuildInfo().latestReleaseVersionUrl = base + "/api/latest-version";
        context.getBuildInfo().submitIssueUrl = base + "/api/issues";
    }

    @AfterAll
    static void stop() {
        if (standIn != null) {
            standIn.destroy();
        }
        // Clears the injected instances so that later tests build their own.
        Injector.forgetAll();
        System.setProperty("user.home", originalHome);
    }

    @Test
    void automaticChecksKeepAnIgnoredVersionQuietButManualChecksOfferIt() throws Exception {
        Version installed = Version.parse("1.0.0");

        // The first automatic check finds 1.1.0 above the installed 1.0.0 and shows the
        // new-version dialog, and the IGNORE answer stores 1.1.0 as ignored.
        nextChoice = UpdatePromptChoice.IGNORE;
        check(installed, false);
        assertEquals(1, shownDialogs.size());
        assertTrue(shownDialogs.getFirst() instanceof NewVersionDialog);
        assertEquals(Version.parse("1.1.0"), context.getSettings().getIgnoredVersionStore().getIgnored());

        // ignored: the automatic check stays silent, a manual one still offers the version
        nextChoice = UpdatePromptChoice.REMIND_LATER;
        check(installed, false);
        assertEquals(1, shownDialogs.size());
        check(installed, true);
        assertEquals(2, shownDialogs.size());

        // nothing newer: a manual check says so
        Files.writeString(versions, "0.9.0\n1.0.0\n");
        check(installed, true);
        // The versions file now lists 0.9.0 and 1.0.0, so nothing is above the installed 1.0.0;
        // the dialog count stays at 2 and only a notification is added.
        assertEquals(2, shownDialogs.size());
        // The list holds exactly this message because none of the earlier checks in this test
        // produced a notification.
        assertEquals(List.of("KafkIO 1.0.0 is already up-to-date"), notifications);
    }

    @Test
    void submittedIssueGetsATicketAndTheStandInKeepsIt() throws Exception {
        String report = "Issue type: Error / bug\n\nDescription: the topic list stays empty";
        // submitIssue returns the ticket id, and the GET below appends it to the issue URL to read
        // back the stored report text unchanged.
        String ticketId = new ApiClient(context).submitIssue(report);

        HttpResponse<String> stored = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                        URI.create(context.getBuildInfo().submitIssueUrl + "/" + ticketId)).build(),
                HttpResponse.BodyHandlers.ofString());
        assertEquals(200, stored.statusCode());
        assertEquals(report, stored.body());
    }

    @Test
    void issueDescriptionMustBeLongerThanTenCharacters() {
        IssueReportViewModel viewModel = new IssueReportViewModel(context);
        viewModel.getDescription().set("0123456789");
        assertFalse(viewModel.formValidationStatus().isValid());
        viewModel.getDescription().set("0123456789A");
        assertTrue(viewModel.formValidationStatus().isValid());
        viewModel.getDescription().set("           ");
        assertFalse(viewModel.formValidationStatus().isValid());
    }

    @Test
    void errorConsoleShowsALoggedErrorAndCopiesIt() throws Exception {
        ErrorConsoleViewModel console = Fx.call(() -> new ErrorConsoleViewModel(context, new IssueReporter()));

        // The entry may reach the console only later, which is why the loop below polls for it.
        LoggerFactory.getLogger(HelpMenuJobsTest.class).error("help test failure", new IllegalStateException("broker down"));

        LogLine line = null;
        // Up to 50 looks 100 ms apart, about five seconds in all, each reading the entries on the
        // JavaFX thread.
        for (int i = 0; i < 50 && line == null; i++) {
            line = Fx.call(() -> console.entriesProperty().stream()
                    .filter(entry -> entry.getMessage().equals("help test failure"))
                    .findFirst().orElse(null));
            if (line == null) {
                Thread.sleep(100);
            }
        }
        assertTrue(line != null, "the logged error reaches the console");
        assertEquals("exception", line.getKind());
        // The full text is the message, a newline, then the exception's type and message.
        assertTrue(line.getFullText().startsWith("help test failure\njava.lang.IllegalStateException: broker down"));

        // An effectively final copy, so that the lambda below can capture the found line.
        LogLine copied = line;
        // The system clipboard is read on the JavaFX thread, the same thread on which copyEntry
        // runs.
        assertEquals(copied.getFullText(), Fx.call(() -> {
            console.copyEntry(copied);
            return Clipboard.getSystemClipboard().getString();
        }));
    }

    /**
     * Runs the version task synchronously, then a no-op on the JavaFX thread, so that dialogs or
     * notifications the task queued there are handled before the caller asserts.
     */
    private static void check(Version installed, boolean manual) throws Exception {
        new VersionTask(installed, context, manual).run();
        Fx.call(() -> null);
    }

    /**
     * Tries to connect every 100 ms, up to 200 times (about 20 seconds), returns on the first
     * success and throws if the port never opens.
     */
    private static void awaitPort(int port) throws Exception {
        for (int i = 0; i < 200; i++) {
            try (Socket ignored = new Socket("localhost", port)) {
                return;
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("The update API stand-in did not start");
    }

}
