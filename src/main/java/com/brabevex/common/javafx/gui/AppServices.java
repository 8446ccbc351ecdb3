/*
 * Interface giving callers one place to obtain the dialog service and four other application
 * services through getters.
 */
package com.brabevex.common.javafx.gui;

import app.buildinfo.BuildInfo;
import app.desktop.DesktopActions;

public interface AppServices {
    DialogService getDialogService();

    ct.system.DesktopLauncher getGeneralService();

    ct.form.FormService getFormService();

    BuildInfo getSettingsService();

    DesktopActions getConnectionService();
}
