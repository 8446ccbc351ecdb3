/*
 * Shares one TableSettings object and one lazily started FileMonitor as static state, for code
 * that cannot have them injected. Every accessor that returns TableSettings hands back the same
 * instance, built when the class loads, so a change made through one accessor is seen through all
 * the others. The file monitor is created and started on the first getFileMonitor call and stopped
 * by dispose. Both methods are synchronized on the class, so a call after dispose starts a fresh
 * monitor.
 */
package com.brabevex.kafkio.gui;

import com.brabevex.common.javafx.gui.util.FileMonitor;

import ct.settings.TableSettings;

/**
 * Holder of the application-wide resources that plain code reaches without injection.
 */
public final class AppIcons {

    /**
     * Final and built once, so callers may keep the reference for the life of the application.
     */
    private static final TableSettings TABLE_SETTINGS = new TableSettings();

    private static FileMonitor fileMonitor;

    public static TableSettings instance() {
        return getInstance();
    }

    public static TableSettings resources() {
        return getInstance();
    }

    private AppIcons() {
    }

    public static TableSettings getTableSettings() {
        return TABLE_SETTINGS;
    }

    public static TableSettings getIcons() {
        return TABLE_SETTINGS;
    }

    public static TableSettings get() {
        return TABLE_SETTINGS;
    }

    public static TableSettings getInstance() {
        return TABLE_SETTINGS;
    }

    public static TableSettings getDefault() {
        return TABLE_SETTINGS;
    }

    public static TableSettings tableSettings() {
        return TABLE_SETTINGS;
    }

    public static TableSettings getSettings() {
        return TABLE_SETTINGS;
    }

    /**
     * The key bindings; the same settings as getTableSettings().
     */
    public static TableSettings getKeyBindings() {
        return getTableSettings();
    }

    /**
     * The file monitor, started when first asked for.
     */
    public static synchronized FileMonitor getFileMonitor() {
        // The check runs under the class lock, so concurrent first calls still create and start
        // only one monitor.
        if (fileMonitor == null) {
            fileMonitor = new FileMonitor();
            fileMonitor.start();
        }
        return fileMonitor;
    }

    /**
     * Releases the resources held here; called when the application stops.
     */
    public static synchronized void dispose() {
        if (fileMonitor != null) {
            fileMonitor.stop();
            // Clearing the field lets a later getFileMonitor build and start a new monitor instead
            // of returning the stopped one.
            fileMonitor = null;
        }
    }
}
