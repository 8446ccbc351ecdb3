/*
 * The view model behind the General cluster tab. It holds name, bootstrap servers and color state
 * in JavaFX properties and validates that the name and bootstrap list are not blank. setUp fills
 * the properties from the cluster context's ClusterProperties, and applyProperties writes them
 * back. A null color maps to "color off, white". A Docker Compose sample action is created once in
 * the constructor, while a network tool action is built fresh on each run from the current
 * bootstrap text.
 */
package com.brabevex.kafkio.gui.cluster.properties.general;

import com.brabevex.common.javafx.gui.util.ColorFormat;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.common.util.TextUtils;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.properties.ClusterPropertiesSection;
import com.brabevex.kafkio.gui.cluster.properties.general.docker.ShowDockerComposeAction;
import com.brabevex.kafkio.gui.networktool.HostPortTarget;
import com.brabevex.kafkio.gui.networktool.NetworkToolAction;
import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.brabevex.kafkio.model.cluster.ClusterProperties;

import de.saxsys.mvvmfx.utils.validation.CompositeValidator;
import de.saxsys.mvvmfx.utils.validation.FunctionBasedValidator;
import de.saxsys.mvvmfx.utils.validation.ValidationMessage;
import de.saxsys.mvvmfx.utils.validation.ValidationStatus;
import de.saxsys.mvvmfx.utils.validation.Validator;

import java.util.List;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.paint.Color;

import lombok.Getter;
import lombok.experimental.Accessors;

public final class GeneralViewModel implements ClusterPropertiesSection {

    /**
     * Starts empty, so the name validator reports an error until a value arrives.
     */
    private final StringProperty nameProperty = new SimpleStringProperty("");

    private final StringProperty bootstrapServersProperty = new SimpleStringProperty("");

    @Getter
    @Accessors(fluent = true)
    private final SimpleObjectProperty<Color> colorProperty = new SimpleObjectProperty<>(Color.WHITE);

    @Getter
    @Accessors(fluent = true)
    private final SimpleBooleanProperty useColorProperty = new SimpleBooleanProperty(false);

    private final AppContext applicationContext;
    private final ClusterContext clusterContext;
    private Validator nameValidator;
    private Validator bootstrapValidator;
    /**
     * Merges both validators, so validationStatus is valid only when the name and bootstrap checks
     * both pass.
     */
    private CompositeValidator validators;


    private ShowDockerComposeAction dockerComposeSample;

    public GeneralViewModel(Node viewOrParent, ClusterContext clusterContext, AppContext applicationContext) {
        this.applicationContext = applicationContext;
        this.clusterContext = clusterContext;

        validators = new CompositeValidator();
        // FunctionBasedValidator re-runs the predicate whenever the property changes and reports
        // the error message while the predicate is false.
        nameValidator = new FunctionBasedValidator<>(nameProperty, TextUtils::isNotBlank,
                ValidationMessage.error(Localizer.localize("Please enter a name for the cluster.")));
        bootstrapValidator = new FunctionBasedValidator<>(bootstrapServersProperty, TextUtils::isNotBlank,
                ValidationMessage.error(Localizer.localize("Please enter a bootstrap list for the cluster.")));

        validators.addValidators(nameValidator, bootstrapValidator);

        // Built once with the given node and reused by every runDockerComposeSample call.
        dockerComposeSample = new ShowDockerComposeAction(viewOrParent, applicationContext);
    }

    public final ValidationStatus validationStatus() {
        return validators.getValidationStatus();
    }

    /**
     * Loads the stored values into the properties. A non-null color string is parsed with
     * Color.web, which throws IllegalArgumentException on text it cannot read.
     */
    @Override
    public final void setUp() {
        nameProperty.set(clusterContext.getClusterProperties()
                .getName());
        bootstrapServersProperty.set(clusterContext.getClusterProperties()
                .getBootstrapServers());

        if (clusterContext.getClusterProperties().getColor() != null) {
            useColorProperty.set(true);
            Color.web(clusterContext.getClusterProperties().getColor());
            colorProperty.set(Color.web(clusterContext.getClusterProperties().getColor()));
        } else {
            // When no color is stored, the checkbox is cleared and the picker is reset to white,
            // so stale state from an earlier setUp does not survive.
            useColorProperty.set(false);
            colorProperty.set(Color.WHITE);
        }
    }

    /**
     * Writes back into the same object and returns it. For example, with use-color on and red
     * chosen, the color becomes ColorFormat.toRgbaHex(red). With it off, the color becomes null,
     * which the next setUp reads as "no color".
     */
    @Override
    public final ClusterProperties applyProperties(ClusterProperties originalProperties) {
        originalProperties.setName(nameProperty.get());
        originalProperties.setBootstrapServers(bootstrapServersProperty.get());
        originalProperties.setColor(
                useColorProperty.get()
                        ? ColorFormat.toRgbaHex(colorProperty.get())
                        : null);
        return originalProperties;
    }

    public final StringProperty bootstrapServersProperty() {
        return bootstrapServersProperty;
    }

    public final StringProperty nameProperty() {
        return nameProperty;
    }

    public final ValidationStatus bootstrapValidationStatus() {
        return bootstrapValidator.getValidationStatus();
    }

    public final ValidationStatus nameValidationStatus() {
        return nameValidator.getValidationStatus();
    }

    public final void runNetworkTool(GeneralPropertiesView view) {
        // Reads the live bootstrap text at click time, with no validation check first, and turns
        // it into the targets handed to a new NetworkToolAction.
        List targets = HostPortTarget.parseTargets(bootstrapServersProperty.getValue());
        NetworkToolAction runner = new NetworkToolAction(view, applicationContext, targets);
        runner.execute();
    }

    public final void runDockerComposeSample() {
        // Reuses the action instance created in the constructor.
        dockerComposeSample.execute();

    }

}
