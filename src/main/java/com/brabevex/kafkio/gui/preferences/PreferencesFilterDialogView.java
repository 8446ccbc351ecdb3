/*
 * Shows a resizable dialog with a filter field above a two-column table of setting names and
 * values, both taken from a SettingsFilterModel. The field is bound both ways to the model's
 * filter text. The table shows the model's entry list itself, so filtering happens by the model
 * changing that list. Only a Close button is offered, and the dialog returns no result.
 */
package com.brabevex.kafkio.gui.preferences;

import com.brabevex.common.javafx.logic.l10n.Localizer;

import ct.settings.SettingsFilterModel;

import java.util.Map;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

/**
 * Shows every setting with its value, filtered by the text typed above the table.
 */
public class PreferencesFilterDialogView extends Dialog<Void> {

    public PreferencesFilterDialogView(SettingsFilterModel model) {
        setTitle(Localizer.translate("All settings"));
        setResizable(true);

        TextField filter = new TextField();
        filter.setId("settingsFilterField");
        filter.setPromptText(Localizer.translate("Filter settings..."));
        filter.textProperty().bindBidirectional(model.filterTextProperty());

        TableView<Map.Entry<String, String>> table = new TableView<>(model.getEntries());
        table.setId("settingsFilterTable");
        // Shown instead of rows whenever the model's list is empty, such as when nothing matches
        // the filter text.
        table.setPlaceholder(new Label(Localizer.translate("No setting matches the filter")));
        // The last column takes all spare width, so long values get the room.
        table.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN);
        TableColumn<Map.Entry<String, String>, String> name = new TableColumn<>(Localizer.translate("Setting"));
        // Each row is a name/value map entry; read-only wrappers give the cells the key and value
        // without making them editable.
        name.setCellValueFactory(cell -> new ReadOnlyStringWrapper(cell.getValue().getKey()));
        TableColumn<Map.Entry<String, String>, String> value = new TableColumn<>(Localizer.translate("Value"));
        value.setCellValueFactory(cell -> new ReadOnlyStringWrapper(cell.getValue().getValue()));
        table.getColumns().setAll(name, value);
        VBox.setVgrow(table, Priority.ALWAYS);

        VBox content = new VBox(6, filter, table);
        content.setPrefSize(620, 420);
        getDialogPane().setContent(content);
        getDialogPane().setId("preferences-filter-dialog");
        getDialogPane().getButtonTypes().setAll(ButtonType.CLOSE);
    }
}
