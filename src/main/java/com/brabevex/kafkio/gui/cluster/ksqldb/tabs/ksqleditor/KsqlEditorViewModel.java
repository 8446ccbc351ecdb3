/*
 * Holds the observable state shared by the editor tab, its toolbar and the results view. The tab
 * view reads and writes these properties through the Lombok getters. The two contexts are kept
 * from construction.
 */
package com.brabevex.kafkio.gui.cluster.ksqldb.tabs.ksqleditor;

import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.GuiPlaceholder;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import core.ksql.QueryEvent;
import core.ksql.QueryExecution;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class KsqlEditorViewModel extends GuiPlaceholder {

    /**
     * Written by the tab view: the selected text when there is a non-empty selection, otherwise
     * the full editor text.
     */
    @Getter
    private final StringProperty queryText = new SimpleStringProperty("");
    /**
     * True while the editor has a non-empty selection. The toolbar uses it to pick its button
     * label.
     */
    @Getter
    private final BooleanProperty hasSelection = new SimpleBooleanProperty(false);
    private final StringProperty pendingText = new SimpleStringProperty("");
    @Getter
    private StringProperty searchText;

    /**
     * The same instances go to the results view and the toolbar's execute action, so a change made
     * by one is seen by the other.
     */
    @Getter
    private final ObjectProperty<QueryExecution> selectedRecord = new SimpleObjectProperty<>();
    @Getter
    private final ObjectProperty<QueryEvent> selectedEntry = new SimpleObjectProperty<>();

    private final AppContext appContext;
    private final ClusterContext clusterContext;

    public KsqlEditorViewModel(ClusterContext clusterContext, AppContext appContext, StringProperty searchText) {
        this.clusterContext = clusterContext;
        this.appContext = appContext;
        this.searchText = searchText;
    }
}
