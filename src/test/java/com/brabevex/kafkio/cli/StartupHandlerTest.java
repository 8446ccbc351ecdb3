/*
 * Drives command-line startup handling end to end. Each test builds a StartupHandler in
 * initial-start mode from parsed arguments and a fresh AppPreferences. It then checks whether
 * startup should stop and what was printed to standard output or left in the user preferences
 * node. Before every test, setUp clears the node and sends System.out into an in-memory buffer;
 * tearDown restores the stream and clears the node again, so no test sees another's preferences or
 * output.
 */
package com.brabevex.kafkio.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.buildinfo.BuildInfo;

import com.brabevex.common.javafx.gui.util.FileMonitor;

import ct.prefs.AppPreferences;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.prefs.Preferences;

import org.apache.commons.cli.ParseException;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class StartupHandlerTest {

    /**
     * The user preferences node the tests seed and inspect directly. The delpr assertions only
     * hold because AppPreferences reads and writes this same node.
     */
    private final Preferences node = Preferences.userRoot().node("/com/brabevex/kafkio");
    /**
     * Collects everything printed while System.out is redirected. output() decodes it as UTF-8,
     * the charset the redirecting PrintStream encodes with.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream originalOut;
    private BuildInfo buildInfo;

    @BeforeEach
    void setUp() throws Exception {
        // Clearing first means keys left by an earlier failed run cannot break the key-count
        // assertion in delprAllResetsEverything.
        node.clear();
        buildInfo = new BuildInfo(StartupHandlerTest.class);
        originalOut = System.out;
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
    }

    @AfterEach
    void tearDown() throws Exception {
        System.setOut(originalOut);
        node.clear();
    }

    /**
     * Parsing happens in the CommandLineOptions constructor, so an unknown option throws
     * ParseException here, before any StartupHandler exists.
     */
    private StartupHandler start(String... args) throws ParseException {
        return new StartupHandler(StartupHandler.StartMode.INITIAL_START, new CommandLineOptions(buildInfo, args),
                new AppPreferences(), new FileMonitor());
    }

    private String output() {
        return out.toString(StandardCharsets.UTF_8);
    }

    @Test
    void helpPrintsOptionsAndExits() throws Exception {
        assertTrue(start("--help").shouldExit());
        assertTrue(output().contains("--delpr"), output());
        assertTrue(output().contains("--version"), output());
    }

    @Test
    void versionPrintsBuildVersionAndExits() throws Exception {
        assertTrue(start("-v").shouldExit());
        assertEquals("KafkIO 1.0.0", output().trim());
    }

    @Test
    void delprResetsGivenKeysAndGoesOn() throws Exception {
        node.put("krb5Kdc", "kdc.example.com");
        node.put("krb5Realm", "EXAMPLE.COM");
        node.put("trustStorePath", "/tmp/ts.jks");

        // The list mixes a space after a comma with a key that was never set. The two known keys
        // must go and trustStorePath must stay. The unknown key is reported in the output but does
        // not make startup stop.
        assertFalse(start("--delpr", "krb5Kdc, krb5Realm,noSuchKey").shouldExit());

        assertNull(node.get("krb5Kdc", null));
        assertNull(node.get("krb5Realm", null));
        assertEquals("/tmp/ts.jks", node.get("trustStorePath", null));
        assertTrue(output().contains("noSuchKey"), output());
    }

    @Test
    void delprAllResetsEverything() throws Exception {
        node.put("krb5Kdc", "kdc.example.com");
        node.put("trustStorePath", "/tmp/ts.jks");

        // -d is the short form of --delpr; the value all removes every key in the node, not just
        // named ones, so afterwards the node has zero keys.
        assertFalse(start("-d", "all").shouldExit());

        assertEquals(0, node.keys().length);
    }

    @Test
    void badOptionFailsParsingAndHelpIsPrinted() {
        // Parsing fails before any handler runs, so the help is checked by calling the static
        // printHelp directly, as a caller would after catching the exception.
        assertThrows(ParseException.class, () -> start("--no-such-option"));
        CommandLineOptions.printHelp();
        assertTrue(output().contains("--delpr"), output());
    }
}
