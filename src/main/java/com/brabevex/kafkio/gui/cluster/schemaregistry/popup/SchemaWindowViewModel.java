/*
 * View model for the schema window that only holds the app context, which must be non-null, and
 * adds nothing to its GuiPlaceholder base.
 */
package com.brabevex.kafkio.gui.cluster.schemaregistry.popup;

import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.GuiPlaceholder;

import java.util.Objects;

public class SchemaWindowViewModel extends GuiPlaceholder {
        @SuppressWarnings("unused")
        private final AppContext services;

        public SchemaWindowViewModel(AppContext services) {
                super();
                this.services = Objects.requireNonNull(services);
        }
}
