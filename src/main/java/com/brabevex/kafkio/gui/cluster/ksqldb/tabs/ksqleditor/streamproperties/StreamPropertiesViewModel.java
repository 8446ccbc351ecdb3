/*
 * Holds the stream-properties text as a `StringProperty` that starts out as the default JSON. The
 * view copies this text into its editor and then binds the property to the editor.
 */
package com.brabevex.kafkio.gui.cluster.ksqldb.tabs.ksqleditor.streamproperties;

import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.GuiPlaceholder;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import de.saxsys.mvvmfx.utils.validation.CompositeValidator;

import java.util.Objects;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class StreamPropertiesViewModel extends GuiPlaceholder {


    private final ClusterContext clusterContext;
    private final AppContext appContext;


    @Getter
    private final StringProperty text;

    private CompositeValidator validator;

    public StreamPropertiesViewModel(final ClusterContext clusterContext, final AppContext appContext) {
        this.text = new SimpleStringProperty("");
        // A null `appContext` throws here at once; `clusterContext` is stored without a check.
        this.appContext = Objects.requireNonNull(appContext);
        this.clusterContext = clusterContext;

        this.validator = new CompositeValidator();

        // Set before any binding exists, so this is the text the view copies into the editor.
        text.set(StreamPropertyDefaults.defaultProperties);
    }

    /**
     * Returns the same property object as `getText()`.
     */
    public StringProperty textProperty() {
        return text;
    }
}
