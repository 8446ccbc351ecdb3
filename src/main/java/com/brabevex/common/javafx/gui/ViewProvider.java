/*
 * Interface for objects that expose connection settings through getViewModel.
 */
package com.brabevex.common.javafx.gui;

import app.settings.ConnectionSettings;

public interface ViewProvider {
    ConnectionSettings getViewModel();
}
