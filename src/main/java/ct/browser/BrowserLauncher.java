/*
 * A thin wrapper that passes each URL and the dialog service unchanged to DesktopLauncher.openUrl,
 * which does the opening and the error reporting.
 */
package ct.browser;

import com.brabevex.common.javafx.gui.DialogService;

import ct.system.DesktopLauncher;

/**
 * Opens web pages in the system's browser.
 */
public class BrowserLauncher {

    private final DesktopLauncher document;

    public BrowserLauncher(DesktopLauncher document) {
        this.document = document;
    }

    /**
     * Opens the page; a failure is shown through the dialog service.
     */
    public void openUrl(String url, DialogService dialogService) {
        document.openUrl(url, dialogService);
    }
}
