/*
 * Counts application starts and distinct active days in a user preferences node. A count that was
 * never stored reads as 0. recordLaunch raises the start count and then records the day.
 * recordActiveDay compares today's ISO date string with the last stored day, so each calendar day
 * is counted once. A failing flush only logs a warning.
 */
package com.brabevex.kafkio.gui;

import java.time.LocalDate;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import lombok.extern.slf4j.Slf4j;

/**
 * How often the application was started and on how many days, kept in the Java preferences under
 * /com/brabevex/kafkio/usage.
 */
@Slf4j
public class AppUsage {

    private static final String NODE = "/com/brabevex/kafkio/usage";
    private static final String LAUNCH_COUNT = "launchCount";
    private static final String ACTIVE_DAYS = "activeDays";
    private static final String LAST_DAY = "lastActiveDay";

    private final Preferences node = Preferences.userRoot().node(NODE);

    public int getLaunchCount() {
        return node.getInt(LAUNCH_COUNT, 0);
    }

    public int getActiveDays() {
        return node.getInt(ACTIVE_DAYS, 0);
    }

    /**
     * Counts this start, and today as an active day if it is not counted yet.
     */
    public void recordLaunch() {
        // Read then write with no lock, so two concurrent launches in one process could count
        // once.
        node.putInt(LAUNCH_COUNT, getLaunchCount() + 1);
        recordActiveDay();
    }

    /**
     * Counts today as an active day if it is not counted yet.
     */
    public void recordActiveDay() {
        String today = LocalDate.now().toString();
        // A missing last day reads as null, which never equals today, so the very first call
        // counts a day. A second call on the same day changes nothing and only flushes.
        if (!today.equals(node.get(LAST_DAY, null))) {
            node.put(LAST_DAY, today);
            node.putInt(ACTIVE_DAYS, getActiveDays() + 1);
        }
        try {
            // Also runs when nothing changed; it writes the launch count that recordLaunch put
            // just before.
            node.flush();
        } catch (BackingStoreException e) {
            log.warn("Could not save the usage figures", e);
        }
    }
}
