/*
 * Keeps the Kafka preference values as bindable JavaFX properties and checks them before they are
 * saved. setValues copies the stored KafkaSettings values into the properties, and the view edits
 * them through two-way bindings. storeSettings writes the values back into the same settings
 * object. Each timeout has its own validator, which re-runs whenever its property changes. The
 * request and API timeouts are checked against each other, so a change to either one makes the
 * other re-validate through validatePair. validateSettings combines all eight validators and
 * reports the first error message in a dialog.
 */
package com.brabevex.kafkio.gui.preferences.kafka;

import com.brabevex.common.javafx.gui.DialogService;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.preferences.PreferenceTabModel;

import ct.settings.KafkaSettings;
import ct.settings.AppSettings;

import de.saxsys.mvvmfx.utils.validation.CompositeValidator;
import de.saxsys.mvvmfx.utils.validation.FunctionBasedValidator;
import de.saxsys.mvvmfx.utils.validation.ValidationMessage;
import de.saxsys.mvvmfx.utils.validation.ValidationStatus;
import de.saxsys.mvvmfx.utils.validation.Validator;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BiFunction;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;

import lombok.Getter;

public final class KafkaPreferencesModel implements PreferenceTabModel {

    /**
     * Each property gets a Lombok getter so the view can bind to it both ways. The Integer
     * properties come from a SimpleIntegerProperty and start at 0 until setValues overwrites them.
     */
    @Getter
    private final ObjectProperty<Integer> requestTimeoutMs = new SimpleIntegerProperty().asObject();
    @Getter
    private final ObjectProperty<Integer> apiTimeoutMs = new SimpleIntegerProperty().asObject();
    @Getter
    private final ObjectProperty<Integer> schemaRegConnectTimeoutMs = new SimpleIntegerProperty().asObject();
    @Getter
    private final ObjectProperty<Integer> schemaRegReadTimeoutMs = new SimpleIntegerProperty().asObject();
    @Getter
    private final BooleanProperty avroShowFullyQualifiedNames = new SimpleBooleanProperty(false);
    @Getter
    private final BooleanProperty avroShowNulls = new SimpleBooleanProperty(false);
    @Getter
    private final ObjectProperty<Integer> kafkaConnectConnectTimeoutMs = new SimpleIntegerProperty().asObject();
    @Getter
    private final ObjectProperty<Integer> kafkaConnectReadTimeoutMs = new SimpleIntegerProperty().asObject();
    @Getter
    private final ObjectProperty<Integer> ksqlDbConnectTimeoutMs = new SimpleIntegerProperty().asObject();
    @Getter
    private final ObjectProperty<Integer> ksqlDbReadTimeoutMs = new SimpleIntegerProperty().asObject();

    /**
     * Each validator re-runs when its own property changes. The view reads their statuses to
     * decorate the spinners, and validateSettings groups them together.
     */
    private final Validator requestTimeoutValidator;
    private final Validator apiTimeoutValidator;
    private final Validator schemaRegConnectValidator;
    private final Validator schemaRegReadValidator;
    private final Validator kafkaConnectConnectValidator;
    private final Validator kafkaConnectReadValidator;
    private final Validator ksqlDbConnectValidator;
    private final Validator ksqlDbReadValidator;

    private final DialogService dialogs;

    private final AppSettings settings;
    private final KafkaSettings config;

    /**
     * Holds the identity hash codes of the properties whose validatePair call is currently poking
     * its partner. An entry exists only while that call runs. This lets the partner's nested call
     * see that the poke triggered it, so it does not poke back.
     */
    private Set<Object> pendingChanges = new HashSet<>();
    public KafkaPreferencesModel(DialogService dialogs, AppSettings settings) {
        this.dialogs = dialogs;
        this.settings = settings;
        // All loading and storing goes through this one KafkaSettings object, which is taken from
        // the AppSettings.
        this.config = settings.getConfig();

        // The request timeout is valid only when it is at most the API timeout. For example,
        // request 30000 with API 60000 passes, and request 90000 with API 60000 fails. Each
        // message is built as "Kafka > section", then a blank line made by the two %n separators,
        // then the localized hint.
        requestTimeoutValidator = new FunctionBasedValidator<>(requestTimeoutMs,
                v -> {
                    //the API timeout validator is read through a local reference, as it is assigned after this one
                    KafkaPreferencesModel model = this;
                    return validatePair(requestTimeoutMs, model.apiTimeoutMs, model.apiTimeoutValidator, (i, j) -> i <= j);
                },
                ValidationMessage.error(
                        String.format("%s > %s %n %n %s", Localizer.translate("Kafka"), Localizer.translate("Kafka connection properties"),
                                Localizer.translate("Please specify a valid request timeout (it must be less than or equal to API timeout)"))));

        // This mirrors the request check with the operands swapped, so both validators judge the
        // same pair. With request 90000 and API 60000, 60000 >= 90000 fails, and both fields end
        // up in error.
        apiTimeoutValidator = new FunctionBasedValidator<>(apiTimeoutMs,
                v -> validatePair(apiTimeoutMs, requestTimeoutMs, requestTimeoutValidator, (i, j) -> i >= j),
                ValidationMessage.error(
                        String.format("%s > %s %n %n %s", Localizer.translate("Kafka"), Localizer.translate("Kafka connection properties"),
                                Localizer.translate("Please specify a valid API timeout (it must be greater than or equal to Request timeout)"))));

        // Each of the six remaining timeouts only needs a non-null value. Their numeric ranges are
        // enforced by the text formatters on the spinners, not here.
        schemaRegConnectValidator = new FunctionBasedValidator<>(schemaRegConnectTimeoutMs,
                v -> schemaRegConnectTimeoutMs.getValue() != null,
                ValidationMessage.error(
                        String.format("%s > %s %n %n %s", Localizer.translate("Kafka"), Localizer.translate("Schema Registry properties"),
                                Localizer.translate("Please specify a valid connect timeout"))));

        schemaRegReadValidator = new FunctionBasedValidator<>(schemaRegReadTimeoutMs,
                v -> schemaRegReadTimeoutMs.getValue() != null,
                ValidationMessage.error(
                        String.format("%s > %s %n %n %s", Localizer.translate("Kafka"), Localizer.translate("Schema Registry properties"),
                                Localizer.translate("Please specify a valid read timeout"))));

        kafkaConnectConnectValidator = new FunctionBasedValidator<>(kafkaConnectConnectTimeoutMs,
                v -> kafkaConnectConnectTimeoutMs.getValue() != null,
                ValidationMessage.error(
                        String.format("%s > %s %n %n %s", Localizer.translate("Kafka"), Localizer.translate("Kafka Connect properties"),
                                Localizer.translate("Please specify a valid connect timeout"))));

        kafkaConnectReadValidator = new FunctionBasedValidator<>(kafkaConnectReadTimeoutMs,
                v -> kafkaConnectReadTimeoutMs.getValue() != null,
                ValidationMessage.error(
                        String.format("%s > %s %n %n %s", Localizer.translate("Kafka"), Localizer.translate("Kafka Connect properties"),
                                Localizer.translate("Please specify a valid read timeout"))));

        ksqlDbConnectValidator = new FunctionBasedValidator<>(ksqlDbConnectTimeoutMs,
                v -> ksqlDbConnectTimeoutMs.getValue() != null,
                ValidationMessage.error(
                        String.format("%s > %s %n %n %s", Localizer.translate("Kafka"), Localizer.translate("Kafka Connect properties"),
                                Localizer.translate("Please specify a valid connect timeout"))));

        ksqlDbReadValidator = new FunctionBasedValidator<>(ksqlDbReadTimeoutMs,
                v -> ksqlDbReadTimeoutMs.getValue() != null,
                ValidationMessage.error(
                        String.format("%s > %s %n %n %s", Localizer.translate("Kafka"), Localizer.translate("Kafka Connect properties"),
                                Localizer.translate("Please specify a valid read timeout"))));
    }

    /**
     * Checks changedProperty against verifiedProperty with predicate. When the outcome differs
     * from the other validator's current status, it forces that validator to re-run. It returns
     * false when the changed or verified value is null, or when the other validator is not assigned
     * yet, since the request validator is built before the API one.
     */
    private boolean validatePair(ObjectProperty<Integer> changedProperty,
                                 ObjectProperty<Integer> verifiedProperty, Validator verifiedValidator, BiFunction<Integer, Integer,  Boolean> predicate) {

        // A missing value on either side means the pair cannot be compared, so the changed field
        // is reported as invalid.
        Integer changedValue = changedProperty.getValue();
        if (changedValue == null || verifiedValidator == null || verifiedProperty.getValue() == null) {
            return false;
        }
        // Unboxing is safe here because the null case has already returned.
        int verifiedValue = verifiedProperty.getValue();

        boolean result = predicate.apply(changedValue, verifiedValue);

        // A mismatch means the partner's status no longer agrees with this outcome, so the partner
        // must re-run. Its check depends on this property, but its own listener only fires on a
        // change to its own property. The changed property is marked as pending first. The
        // partner's nested validatePair then finds it in the set, takes the else branch and does
        // not poke back, which ends what would otherwise be endless mutual triggering.
        if (result != verifiedValidator.getValidationStatus().isValid()) {
            //change in verified validator will come
            pendingChanges.add(System.identityHashCode(changedProperty));

            //if not triggered by the other property, make sure you propagate the validation status change (as validator logic depends on another property)
            if (!pendingChanges.contains(System.identityHashCode(verifiedProperty))) {
                //poke the verified property to trigger validation
                verifiedProperty.setValue(verifiedValue - 1);
                // Putting the original value back after the minus-one step fires a second change.
                // The partner's last run therefore sees the real value, and the user's number is
                // left as it was.
                verifiedProperty.setValue(verifiedValue);
            } else {
                // This branch is the nested call made by the partner's poke. It clears its own
                // mark and does not start another poke.
                pendingChanges.remove(System.identityHashCode(changedProperty));
            }
        }
        //always remove here
        pendingChanges.remove(System.identityHashCode(changedProperty));
        // The outcome goes back to the FunctionBasedValidator, which turns true or false into the
        // status of the validator that called this method.
        return result;
    }

    /**
     * Each set fires the property's listeners. Through the view's bindings this fills the spinners
     * and check boxes, and it re-runs every timeout validator against the loaded numbers.
     */
    @Override
    public final void setValues() {
        requestTimeoutMs.setValue(config.getRequestTimeoutMs());
        apiTimeoutMs.setValue(config.getApiTimeoutMs());
        schemaRegConnectTimeoutMs.setValue(config.getSchemaRegConnectTimeoutMs());
        schemaRegReadTimeoutMs.setValue(config.getSchemaRegReadTimeoutMs());
        avroShowFullyQualifiedNames.setValue(config.isAvroShowFullyQualifiedNames());
        avroShowNulls.setValue( config.isAvroShowNulls());
        kafkaConnectConnectTimeoutMs.setValue(config.getKafkaConnectConnectTimeoutMs());
        kafkaConnectReadTimeoutMs.setValue(config.getKafkaConnectReadTimeoutMs());
        ksqlDbConnectTimeoutMs.setValue(config.getKsqlDbConnectTimeoutMs());
        ksqlDbReadTimeoutMs.setValue(config.getKsqlDbReadTimeoutMs());
    }

    /**
     * Copies the current property values into the config object as they are. Whether they are
     * valid is decided separately by validateSettings.
     */
    @Override
    public final void storeSettings() {
        config.setRequestTimeoutMs(requestTimeoutMs.getValue());
        config.setApiTimeoutMs(apiTimeoutMs.getValue());
        config.setSchemaRegConnectTimeoutMs(schemaRegConnectTimeoutMs.getValue());
        config.setSchemaRegReadTimeoutMs(schemaRegReadTimeoutMs.getValue());
        config.setAvroShowFullyQualifiedNames(avroShowFullyQualifiedNames.getValue());
        config.setAvroShowNulls(avroShowNulls.getValue());
        config.setKafkaConnectConnectTimeoutMs(kafkaConnectConnectTimeoutMs.getValue());
        config.setKafkaConnectReadTimeoutMs(kafkaConnectReadTimeoutMs.getValue());
        config.setKsqlDbConnectTimeoutMs(ksqlDbConnectTimeoutMs.getValue());
        config.setKsqlDbReadTimeoutMs(ksqlDbReadTimeoutMs.getValue());
    }

    /**
     * Builds a new CompositeValidator on each call from the eight existing validators, so the
     * result reflects their latest statuses. The two Avro flags are booleans and have no
     * validator.
     */
    @Override
    public final boolean validateSettings() {
        CompositeValidator compositeValidator = new CompositeValidator();
        compositeValidator.addValidators(requestTimeoutValidator, apiTimeoutValidator,
                schemaRegConnectValidator, schemaRegReadValidator, kafkaConnectConnectValidator, kafkaConnectReadValidator,
                ksqlDbConnectValidator, ksqlDbReadValidator);
        ValidationStatus status = compositeValidator.getValidationStatus();
        if (!status.isValid()) {
            // Only the single highest-severity message is shown, even when several fields are
            // invalid. The dialog gets null as its first argument.
            status.getHighestMessage().ifPresent(message -> dialogs.showMessage(null, message.getMessage()));
            return false;
        }
        return true;
    }

    /**
     * These status accessors give the view each validator's live status, so it can decorate the
     * matching spinner.
     */
    public final ValidationStatus requestTimeoutStatus() {
        return requestTimeoutValidator.getValidationStatus();
    }

    public final ValidationStatus apiTimeoutStatus() {
        return apiTimeoutValidator.getValidationStatus();
    }

    public final ValidationStatus schemaRegConnectStatus() {
        return schemaRegConnectValidator.getValidationStatus();
    }

    public final ValidationStatus schemaRegReadStatus() {
        return schemaRegReadValidator.getValidationStatus();
    }

    public final ValidationStatus kafkaConnectConnectStatus() {
        return kafkaConnectConnectValidator.getValidationStatus();
    }

    public final ValidationStatus kafkaConnectReadStatus() {
        return kafkaConnectReadValidator.getValidationStatus();
    }

    public final ValidationStatus ksqlDbConnectStatus() {
        return ksqlDbConnectValidator.getValidationStatus();
    }

    public final ValidationStatus ksqlDbReadStatus() {
        return ksqlDbReadValidator.getValidationStatus();
    }
}
