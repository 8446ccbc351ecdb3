package com.brabevex.kafkio.gui;

import ct.settings.TableSettings;

/**
 * Holder of the application-wide resources that plain code reaches without injection.
 */
public final class AppIcons {

    private static final TableSettings TABLE_SETTINGS = new TableSettings();

    private AppIcons() {
    }

    public static TableSettings getTableSettings() {
        return TABLE_SETTINGS;
    }
}
