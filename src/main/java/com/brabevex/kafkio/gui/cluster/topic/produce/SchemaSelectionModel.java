/*
 * Tracks the schema definition of the currently selected serializer and which of its fields is
 * chosen. A change of serializer resets the definition, the field list and the selection.
 * applyParameters can then pick a field from suggested parameters, and getParameters turns the
 * choice into the parameter map that ProduceViewModel sends with the message.
 */
package com.brabevex.kafkio.gui.cluster.topic.produce;

import com.brabevex.kafkio.logic.kafka.pt.model.SerdeDescriptionDTO;

import ct.serde.SchemaDefinition;
import ct.serde.SchemaDefinition.SchemaField;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public final class SchemaSelectionModel {

    private final ObjectProperty<SchemaDefinition> schema = new SimpleObjectProperty<>();

    private final ObjectProperty<ObservableList<SchemaField>> fields = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    private final ObjectProperty<SchemaField> selectedField = new SimpleObjectProperty<>();

    private String serializerName;

    public SchemaSelectionModel(final ObjectProperty<SerdeDescriptionDTO> serde) {
        // subscribe calls the handler at once with the current serializer and again on each
        // change.
        serde.subscribe(this::onSerializerChanged);
    }

    private void onSerializerChanged(final SerdeDescriptionDTO d) {
        // Only the serializer's first schema definition is used; a null serializer, or missing or
        // empty parameters, leave no schema.
        final SchemaDefinition definition = d != null && d.getParameters() != null && !d.getParameters().isEmpty() ? d.getParameters().getFirst() : null;

        // The selection is cleared before fields is replaced, and fields is replaced before the
        // default field is looked up, because findField searches the current fields list.
        selectedField.set(null);
        serializerName = d == null ? null : d.getName();
        schema.set(definition);
        fields.set(FXCollections.observableArrayList(definition == null ? List.of() : definition.getFields()));
        selectedField.set(definition == null ? null : findField(definition.getDefaultField()));
    }

    public final void applyParameters(final String search, final Map<String, Object> searchParams) {
        final SchemaDefinition definition = schema.get();
        if (definition == null || !Objects.equals(serializerName, search)) {
            return;
        }

        // The suggested value under the definition's parameter name is matched by its string form,
        // and no match keeps the current selection.
        final Object value = searchParams.get(definition.getParameterName());
        final SchemaField field = value == null ? null : findField(value.toString());
        if (field != null) {
            selectedField.set(field);
        }
    }

    private SchemaField findField(final String name) {
        if (name == null) {
            return null;
        }
        return fields.get().stream().filter(f -> name.equals(f.getName())).findFirst().orElse(null);
    }

    /**
     * Yields one entry mapping parameter name to field name, such as {"schema"="A"}, or an empty
     * map when no schema or no field is chosen.
     */
    public final Map<String, Object> getParameters() {
        final SchemaDefinition definition = schema.get();
        final SchemaField field = selectedField.get();
        if (definition == null || field == null) {
            return Map.of();
        }
        return Map.of(definition.getParameterName(), field.getName());
    }

    public final BooleanBinding schemaSelected() {
        return schema.isNotNull();
    }

    public final BooleanBinding valid() {
        // True when there is no schema to choose from or a field is chosen; each call builds a new
        // binding.
        return Bindings.createBooleanBinding(() -> schema.get() == null || selectedField.get() != null, schema, selectedField);
    }

    public final ObjectProperty<SchemaDefinition> getSchema() {
        return schema;
    }

    public final ObjectProperty<ObservableList<SchemaField>> getFields() {
        return fields;
    }

    public final ObjectProperty<SchemaField> getSelectedField() {
        return selectedField;
    }

}
