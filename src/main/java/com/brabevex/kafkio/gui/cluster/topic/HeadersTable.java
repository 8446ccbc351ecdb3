/*
 * Builds the key/value table that lists the headers of one topic message. Each row is one header
 * entry: the key column shows the header name and the value column shows the value passed through
 * ValueText.display. Rows come from a HeadersUpdater, which the table options call with the list
 * property that holds the rows. The compact-table look follows the application's table view
 * settings.
 */
package com.brabevex.kafkio.gui.cluster.topic;

import com.brabevex.common.javafx.gui.controls.table.KeyValueTableOptions;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.logic.kafka.pt.model.TopicMessageDTO;

import ct.values.ValueText;

import java.util.Map;

import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;

import lombok.Getter;

@Getter
public final class HeadersTable {

    final KeyValueTableOptions<Map.Entry<String, String>> table;

    public HeadersTable(TopicMessageDTO message, AppContext appContext) {
        // The table's rows are filled by the HeadersUpdater given as retrieve logic, not by this
        // constructor. It receives this instance while the table field is still unassigned, and it
        // only checks that reference for null.
        table = KeyValueTableOptions.<Map.Entry<String, String>>newBuilder()
                .keyColumn(new TableColumn<>("Key"))
                .valueColumn(new TableColumn<>("Value"))
                .nameFunction(Map.Entry::getKey)
                .valueFunction(entry -> ValueText.display(entry.getValue()))
                .searchFieldPromptText(Localizer.translate("Filter headers..."))
                .tablePlaceholder(new Label("No headers..."))
                .showCompactTables(appContext.getAppSettings().getViewSettings().getTableSettings())
                .retrieveLogic(new HeadersUpdater(this, message))
                .build();
    }
}
