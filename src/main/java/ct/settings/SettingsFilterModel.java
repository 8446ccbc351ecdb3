/*
 * Builds a list of name and value rows from the settings' values, once at construction. It wraps
 * that list in a FilteredList whose predicate follows the filter text property. Later changes to
 * the settings are not reflected in the rows.
 */
package ct.settings;

import java.util.Locale;
import java.util.Map;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;

/**
 * All settings and preferences as name and value rows, filtered by a text found in the name or the
 * value; passwords show masked.
 */
public class SettingsFilterModel {

    private final StringProperty filterText = new SimpleStringProperty("");
    private final FilteredList<Map.Entry<String, String>> entries;

    public SettingsFilterModel(AppSettings settings) {
        ObservableList<Map.Entry<String, String>> all = FXCollections.observableArrayList();
        settings.getValues().forEach((key, value) ->
                all.add(Map.entry(key, key.toLowerCase(Locale.ROOT).contains("password") ? "********" : value)));
        entries = new FilteredList<>(all);
        filterText.addListener((observable, oldValue, text) -> {
            // Trimmed and lowercased with Locale.ROOT, so matching does not depend on the user's
            // locale.
            String query = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
            // A null predicate shows every row; typing "kafka" keeps the rows with "kafka" in the
            // name or the value.
            entries.setPredicate(query.isEmpty() ? null : entry -> entry.getKey().toLowerCase(Locale.ROOT).contains(query)
                    || entry.getValue().toLowerCase(Locale.ROOT).contains(query));
        });
    }

    public StringProperty filterTextProperty() {
        return filterText;
    }

    public ObservableList<Map.Entry<String, String>> getEntries() {
        return entries;
    }
}
