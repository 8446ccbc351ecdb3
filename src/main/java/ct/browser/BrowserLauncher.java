package ct.browser;

import com.brabevex.common.javafx.gui.DialogService;

import ct.system.Document2;

/**
 * Opens web pages in the system's browser.
 */
public class BrowserLauncher {

    private final Document2 document;

    public BrowserLauncher(Document2 document) {
        this.document = document;
    }

    /**
     * Opens the page; a failure is shown through the dialog service.
     */
    public void openUrl(String url, DialogService dialogService) {
        document.openUrl(url, dialogService);
    }
}
