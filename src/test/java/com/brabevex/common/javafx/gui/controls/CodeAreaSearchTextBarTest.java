package com.brabevex.common.javafx.gui.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.Label;

import org.fxmisc.richtext.CodeArea;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The code areas' search bar counts matches: plain text ignoring case and without overlaps, regex
 * case-sensitive, and says when a regex does not compile.
 */
class CodeAreaSearchTextBarTest {

    private static CodeAreaSearchTextBar bar;
    private static Label count;

    @BeforeAll
    static void startToolkit() throws Exception {
        CompletableFuture<Void> started = new CompletableFuture<>();
        try {
            Platform.startup(() -> started.complete(null));
        } catch (IllegalStateException alreadyStarted) {
            started.complete(null);
        }
        started.get(10, TimeUnit.SECONDS);
        onFx(() -> {
            bar = new CodeAreaSearchTextBar(new CodeArea("{\"name\": \"Name\", \"aaaa\": 1}"));
            count = (Label) bar.lookup(".search-text-bar-count-label");
            return null;
        });
    }

    @Test
    void countsPlainAndRegexMatches() throws Exception {
        assertEquals("1 of 2 found", search("name", false));
        assertEquals("1 of 2 found", search("aa", false));
        assertEquals("1 of 1 found", search("N[a-z]+", true));
        assertEquals("Invalid regex", search("(", true));
    }

    // the bar searches 200 ms after the last key
    private static String search(String text, boolean regex) throws Exception {
        onFx(() -> {
            bar.setText(text, regex);
            return null;
        });
        Thread.sleep(500);
        return onFx(count::getText);
    }

    private static <T> T onFx(Callable<T> work) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(work.call());
            } catch (Exception e) {
                result.completeExceptionally(e);
            }
        });
        return result.get(10, TimeUnit.SECONDS);
    }
}
