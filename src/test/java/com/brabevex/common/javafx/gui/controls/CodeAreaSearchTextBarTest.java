/*
 * Creates one CodeAreaSearchTextBar over a fixed JSON text on the FX thread and reads its
 * match-count label after each search. All four searches share that bar and run in order within
 * one test, so each result has to replace the previous one.
 */
package com.brabevex.common.javafx.gui.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javafx.scene.control.Label;

import org.fxmisc.richtext.CodeArea;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import testsupport.Fx;

/**
 * The code areas' search bar counts matches: plain text ignoring case and without overlaps, regex
 * case-sensitive, and says when a regex does not compile.
 */
class CodeAreaSearchTextBarTest {

    private static CodeAreaSearchTextBar bar;
    private static Label count;

    @BeforeAll
    static void startToolkit() throws Exception {
        Fx.start();
        Fx.call(() -> {
            // The text has "name" and "Name", two case-insensitive matches. "aaaa" gives two "aa"
            // matches without overlap. Name is the one case-sensitive match for N[a-z]+.
            bar = new CodeAreaSearchTextBar(new CodeArea("{\"name\": \"Name\", \"aaaa\": 1}"));
            // The count label is found by its style class.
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
        Fx.call(() -> {
            bar.setText(text, regex);
            return null;
        });
        // Sleeping 500 ms leaves a margin beyond the delay, so the label read next holds this
        // search's result and not the previous one's.
        Thread.sleep(500);
        return Fx.call(count::getText);
    }

}
