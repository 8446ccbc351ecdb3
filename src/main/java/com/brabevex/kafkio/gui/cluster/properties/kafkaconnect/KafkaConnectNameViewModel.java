/*
 * Holds the name of one Kafka Connect entry and validates it two ways: it must not be blank, and
 * it must not equal another entry's name in the shared list, ignoring case. The duplicate
 * validator observes the enabled flag rather than name. The name listener toggles enabled on every
 * entry whose trimmed name equals the old or new value, forcing those validators to run again.
 */
package com.brabevex.kafkio.gui.cluster.properties.kafkaconnect;

import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.common.util.TextUtils;
import com.brabevex.kafkio.gui.AppContext;
import com.google.common.base.Strings;

import de.saxsys.mvvmfx.utils.validation.CompositeValidator;
import de.saxsys.mvvmfx.utils.validation.FunctionBasedValidator;
import de.saxsys.mvvmfx.utils.validation.ValidationMessage;
import de.saxsys.mvvmfx.utils.validation.ValidationStatus;

import java.util.List;
import java.util.Objects;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import lombok.Getter;

public class KafkaConnectNameViewModel {

    /**
     * Works only as a trigger; the duplicate validator ignores its value and only reacts when it
     * changes.
     */
    private final BooleanProperty enabled = new SimpleBooleanProperty(false);
    @Getter private final StringProperty name = new SimpleStringProperty("");
    private final AppContext app;
    private final List<KafkaConnectViewModels> connectEntries;
    @Getter private final CompositeValidator validator;

    public KafkaConnectNameViewModel(AppContext app, List<KafkaConnectViewModels> connectEntries) {
        this.app = app;
        this.connectEntries = connectEntries;

        FunctionBasedValidator blankNameValidator = new FunctionBasedValidator<>(
                name, TextUtils::isNotBlank
                , ValidationMessage.error(Localizer.translate("Please enter a Kafka Connect cluster name.")));
        FunctionBasedValidator duplicateValidator = new FunctionBasedValidator<>(
                enabled, val -> {
            // Counts other entries with a matching name. For example, if this name is "orders" and
            // another entry holds "Orders ", the trimmed "Orders" equals "orders" ignoring case,
            // so the count is 1 and validation fails.
            final long count = connectEntries.stream()
                    .filter(mapping -> {
                        String mappedValue = Strings.nullToEmpty(mapping.getConnectViewModel().name.get()).trim();
                        String thisValue = this.name.get();

                        // Skips this entry itself by identity, and entries whose trimmed name is
                        // empty never count as duplicates.
                        if (this == mapping.getConnectViewModel()
                                || !mappedValue.equalsIgnoreCase(thisValue)
                                || Strings.isNullOrEmpty(mappedValue)) {
                            return false;
                        }

                        return true;
                    }).count();

            if (count > 0) {
                return false;
            }

            return true;
        }
                , ValidationMessage.error(Localizer.translate("Name is a duplicate of another configuration.")));

        // Combines the blank and duplicate checks so getValidationStatus reports both through one
        // status.
        this.validator = new CompositeValidator();
        this.validator.addValidators(
                blankNameValidator, duplicateValidator
        );

        // Flip the flag on entries that share the old or new name so their duplicate check runs again
        name.addListener((observable, oldVal, val) -> {
            connectEntries.stream()
                    .filter(mapping -> {
                        // Entries with a null name are skipped before trim() is called on them.
                        if (mapping.getConnectViewModel().name.get() == null) {
                            return false;
                        }

                        String mappedValue = mapping.getConnectViewModel().name.get().trim();
                        if (!Objects.equals(mappedValue, TextUtils.trimToNull(oldVal))
                                && !Objects.equals(mappedValue, TextUtils.trimToNull(val))) {
                            return false;
                        }

                        return true;
                    }).forEach(mapping -> {
                        // Toggles rather than setting true, so every call is a real change that
                        // fires the listener; setting an unchanged value would not re-run the
                        // validator.
                        mapping.getConnectViewModel().enabled.setValue(!mapping.getConnectViewModel().enabled.get());
                    });
        });
    }

    public final ValidationStatus getValidationStatus() {
        return validator.getValidationStatus();
    }
}
