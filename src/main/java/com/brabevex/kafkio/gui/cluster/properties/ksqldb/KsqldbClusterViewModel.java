/*
 * Holds the name of one ksqlDB configuration and checks it in two ways: the name must not be
 * blank, and it must not match another configuration's name in the shared list. The duplicate
 * check cannot watch the other names directly. Instead it is tied to enabledTrigger, and a
 * listener on name flips the trigger of every configuration involved whenever a name changes.
 */
package com.brabevex.kafkio.gui.cluster.properties.ksqldb;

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
import javafx.beans.value.ChangeListener;

import lombok.Getter;

public class KsqldbClusterViewModel {
    /**
     * Its value carries no meaning. Flipping it only makes the duplicate validator run its
     * function again.
     */
    private final BooleanProperty enabledTrigger = new SimpleBooleanProperty(false);
    @Getter
    private final StringProperty name = new SimpleStringProperty("");

    private final AppContext appContext;
    @Getter
    private final CompositeValidator validator;

    private final List<KsqldbConfigViewModels> configs;

    public KsqldbClusterViewModel(final AppContext appContext,
        final List<KsqldbConfigViewModels> clusters) {
        this.appContext = appContext;;
        this.configs = clusters;

        final FunctionBasedValidator<String> nameValidator = new FunctionBasedValidator<>(
            this.name,
            TextUtils::isNotBlank, 
            ValidationMessage.error(Localizer.translate("Please enter a ksqlDB cluster name.")));

        final FunctionBasedValidator<Boolean> duplicateNameValidator = new FunctionBasedValidator<>(
            this.enabledTrigger, item -> {
                // This configuration is excluded by identity. Empty names on others never count as
                // duplicates.
                final List<KsqldbConfigViewModels> clustersWithSameName = configs.stream()
                    .filter(cluster -> {
                        // The other configuration's name is trimmed, and this name is compared as
                        // it is, ignoring case. For example, "Prod" and "prod" clash, but " prod"
                        // here does not match "prod" there.
                        final String clusterBoxName = Strings.nullToEmpty(cluster.getKsqldb().name.get()).trim();
                        final String name = this.name.get();
                        
                        return (this != cluster.getKsqldb())
                            && clusterBoxName.equalsIgnoreCase(name)
                            && !Strings.isNullOrEmpty(clusterBoxName);
                    })
                    .toList();

                return clustersWithSameName.size() <= 0;
            }, ValidationMessage.error(Localizer.translate("Name is a duplicate of another configuration.")));

        this.validator = new CompositeValidator();
        this.validator.addValidators(nameValidator, duplicateNameValidator);

        // flip the trigger of configs carrying the old or new name so their duplicate check runs again
        this.name.addListener((ChangeListener<String>) (observable, oldValue, newValue) ->
            configs.stream()
                .filter(clusterVM -> {
                    // Configurations with a null name are left alone.
                    if (clusterVM.getKsqldb().name.get() == null) {
                        return false;
                    }

                    final String newName = clusterVM.getKsqldb().name.get().trim();

                    // Blank old or new values become null, which a trimmed non-null name never
                    // equals. This configuration also matches its own new value, so it revalidates
                    // itself too. For example, renaming "a" to "b" flips configurations named "a",
                    // which may lose a clash, and those named "b", which may gain one.
                    if(!Objects.equals(newName, TextUtils.trimToNull(oldValue)) 
                        && !Objects.equals(newName, TextUtils.trimToNull(newValue))) {
                        return false;
                    }

                    return true;
                })
                .forEach(configViewModel -> configViewModel
                    .getKsqldb().enabledTrigger.setValue(!configViewModel.getKsqldb().enabledTrigger.get())));
    }

    public final ValidationStatus validationStatus() {
        return this.validator.getValidationStatus();
    }
}
