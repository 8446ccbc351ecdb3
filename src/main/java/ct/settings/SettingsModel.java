/*
 * Hands the tables the column settings that AppSettings holds; refresh does nothing and can be
 * called freely.
 */
package ct.settings;

import ct.config.ColumnTypeConfig;

/**
 * The settings the tables follow, as live properties.
 */
public class SettingsModel {

    private final AppSettings settings;

    public SettingsModel(AppSettings settings) {
        this.settings = settings;
    }

    public ColumnTypeConfig getTableState() {
        return settings.getTableSettings();
    }

    /**
     * The table settings are live properties, so there is nothing to re-read.
     */
    public void refresh() {
    }
}
