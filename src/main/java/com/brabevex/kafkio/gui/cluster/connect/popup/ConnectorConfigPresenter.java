/*
 * Holds the application context for the connector configuration popup, and rejects a null context
 * at construction with NullPointerException.
 */
package com.brabevex.kafkio.gui.cluster.connect.popup;

import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.GuiPlaceholder;

import java.util.Objects;

public final class ConnectorConfigPresenter extends GuiPlaceholder {


    private final AppContext connectContext;

    public ConnectorConfigPresenter(AppContext connectContext) {
        this.connectContext = Objects.requireNonNull(connectContext);
    }
}
