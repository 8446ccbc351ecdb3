/*
 * View model that turns the example template text into its resolved form. The view binds input to
 * its editor and listens to output. substitute reads input, resolves it with a fresh
 * PlaceholderResolver and stores the result in output; on failure it shows an error dialog and
 * leaves output unchanged.
 */
package com.brabevex.kafkio.gui.cluster.topic.produce.variables;

import com.brabevex.common.javafx.gui.controls.helpers.ToolbarButtons;
import com.brabevex.common.util.PlaceholderResolver;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.GuiPlaceholder;

import de.saxsys.mvvmfx.utils.validation.CompositeValidator;
import de.saxsys.mvvmfx.utils.validation.Validator;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javafx.beans.property.SimpleStringProperty;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import com.brabevex.common.javafx.logic.l10n.Localizer;

@Slf4j
public class VariablesExampleViewModel extends GuiPlaceholder {
    private final AppContext context;
    private final List<Validator> validators = new ArrayList<>();

    @Getter
    private final SimpleStringProperty input;

    @Getter
    private final SimpleStringProperty output;

    private CompositeValidator validator;

    public VariablesExampleViewModel(AppContext context) {
        this.input = new SimpleStringProperty();
        this.output = new SimpleStringProperty();
        // The context is needed by substitute to show errors, so a null context fails here, at
        // construction.
        this.context = Objects.requireNonNull(context);
        this.validator = new CompositeValidator();
    }

    public final void substitute(VariablesExampleView view) {
        PlaceholderResolver resolver = new PlaceholderResolver();
        try {
            String replaced = resolver.resolve(this.input.get());
            this.output.set(replaced);
        } catch(Exception ex) {
            context.getDialogs().showError(ToolbarButtons.windowOf(view),
                    Localizer.translate("Error."), ex);
        }
    }
}
