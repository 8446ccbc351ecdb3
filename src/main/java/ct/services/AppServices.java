/*
 * Holds the view preferences and browser launcher given at construction and hands them out
 * unchanged; getBrowserSettings returns the launcher itself.
 */
package ct.services;

import ct.browser.BrowserLauncher;
import ct.settings.ViewPreferences;

/**
 * The preferences and the browser, as the settings tables reach them.
 */
public class AppServices {

    private final ViewPreferences preferences;
    private final BrowserLauncher browser;

    public AppServices(ViewPreferences preferences, BrowserLauncher browser) {
        this.preferences = preferences;
        this.browser = browser;
    }

    public ViewPreferences getPreferences() {
        return preferences;
    }

    public BrowserLauncher getBrowserSettings() {
        return browser;
    }
}
