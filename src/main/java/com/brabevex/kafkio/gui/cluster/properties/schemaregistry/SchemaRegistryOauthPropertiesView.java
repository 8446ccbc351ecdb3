/*
 * Builds the OAuth bearer form of the Schema Registry client. Each control is bound both ways to a
 * property of the model, so edits reach the model and model changes show in the form. The fields
 * sit in a two-column grid, with labels on the left and a growing field column on the right, added
 * row by row through GridRows; the grid is visible only while the enable switch is on. The Network
 * Tool link passes this view to the model's testConnection, and the issuer URL field gets a
 * validation mark from the model's validation status.
 */
package com.brabevex.kafkio.gui.cluster.properties.schemaregistry;

import com.brabevex.common.javafx.gui.controls.ViewablePasswordField;
import com.brabevex.common.javafx.gui.controls.helpers.ControlHelper;
import com.brabevex.common.javafx.gui.util.ValidationDecoration;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.common.LabelAndNote;

import ct.layout.GridRows;

import de.saxsys.mvvmfx.utils.validation.visualization.ControlsFxVisualizer;

import javafx.application.Platform;
import javafx.beans.property.StringProperty;
import javafx.geometry.Pos;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.control.TextField;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.controlsfx.control.ToggleSwitch;

import security.types.SaslMechanism;

/**
 * The OAuth bearer settings of the Schema Registry client ({@code bearer.auth.*}), bound to a
 * SchemaRegistryOauthModel; the fields show while OAuth is switched on.
 */
public class SchemaRegistryOauthPropertiesView extends VBox {

    private final SchemaRegistryOauthModel model;
    /**
     * Draws the validation decoration on the issuer URL field; it is kept for the life of the
     * view.
     */
    private final ControlsFxVisualizer visualizer = new ControlsFxVisualizer();

    public SchemaRegistryOauthPropertiesView(SchemaRegistryOauthModel model) {
        this.model = model;
        setSpacing(8);

        Label header = new Label(Localizer.translate("OAuth"));
        header.getStyleClass().add("section-header");
        ToggleSwitch oauthEnabled = new ToggleSwitch(Localizer.translate("Use OAuth bearer authentication"));
        oauthEnabled.selectedProperty().bindBidirectional(model.getOauthEnabled());

        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(8);
        ColumnConstraints fieldColumn = new ColumnConstraints();
        fieldColumn.setHgrow(Priority.ALWAYS);
        // The first column is sized by its labels and the second takes the spare width, so the
        // fields stretch with the window.
        grid.getColumnConstraints().addAll(new ColumnConstraints(), fieldColumn);
        GridRows rows = new GridRows(grid);

        ComboBox<SaslMechanism> credentialsSource = new ComboBox<>();
        // Every SaslMechanism value is offered as the credentials source.
        credentialsSource.getItems().setAll(SaslMechanism.values());
        credentialsSource.valueProperty().bindBidirectional(model.getCredentialsSource());
        rows.addRow(label("Credentials source", "bearer.auth.credentials.source"), credentialsSource);

        // The token and the client secret use a field that hides its text.
        ViewablePasswordField accessToken = new ViewablePasswordField();
        accessToken.textProperty().bindBidirectional(model.getAccessToken());
        rows.addRow(label("Access token", "bearer.auth.token"), accessToken);

        TextField issuerEndpointUrl = textField(model.getIssuerEndpointUrl());
        Hyperlink test = new Hyperlink(Localizer.translate("Network Tool"));
        test.getStyleClass().add("hyper-link-helper");
        test.setOnAction(event -> model.testConnection(this));
        // Only the URL field grows, so the link keeps its natural width to the field's right.
        HBox.setHgrow(issuerEndpointUrl, Priority.ALWAYS);
        HBox issuer = new HBox(4, issuerEndpointUrl, test);
        issuer.setAlignment(Pos.CENTER_LEFT);
        rows.addRow(label("Issuer endpoint URL", "bearer.auth.issuer.endpoint.url"), issuer);

        rows.addRow(label("Client ID", "bearer.auth.client.id"), textField(model.getClientId()));
        ViewablePasswordField clientSecret = new ViewablePasswordField();
        clientSecret.textProperty().bindBidirectional(model.getClientSecret());
        rows.addRow(label("Client secret", "bearer.auth.client.secret"), clientSecret);
        rows.addRow(label("Scope", "bearer.auth.scope"), textField(model.getScope()));
        rows.addRow(label("Scope claim name", "bearer.auth.scope.claim.name"), textField(model.getScopeClaimName()));
        rows.addRow(label("Subject claim name", "bearer.auth.sub.claim.name"), textField(model.getSubClaimName()));
        rows.addRow(label("Logical cluster", "bearer.auth.logical.cluster"), textField(model.getLogicalCluster()));
        rows.addRow(label("Identity pool ID", "bearer.auth.identity.pool.id"), textField(model.getIdentityPoolId()));

        // Accepts 0 to Integer.MAX_VALUE and starts at 0; it is editable so a number can be typed
        // in.
        Spinner<Integer> cacheExpiryBufferSeconds = new Spinner<>(0, Integer.MAX_VALUE, 0);
        cacheExpiryBufferSeconds.setEditable(true);
        // Bound through the value factory, because the spinner's own value property is read-only.
        cacheExpiryBufferSeconds.getValueFactory().valueProperty().bindBidirectional(model.getCacheExpiryBufferSeconds());
        rows.addRow(label("Cache expiry buffer (seconds)", "bearer.auth.cache.expiry.buffer.seconds"), cacheExpiryBufferSeconds);

        getChildren().addAll(header, oauthEnabled, grid);
        // Hides only the grid while OAuth is off; the header and the switch stay visible.
        ControlHelper.bindVisibility(grid, model.getOauthEnabled());

        visualizer.setDecoration(new ValidationDecoration());
        // Runs later on the FX thread, after this constructor has returned; only the issuer URL
        // field is decorated.
        Platform.runLater(() -> visualizer.initVisualization(model.getValidationStatus(), issuerEndpointUrl));
    }

    /**
     * Only the label text is translated; the note, which is the property key, is shown as written.
     */
    private static LabelAndNote label(String text, String note) {
        return new LabelAndNote(Localizer.translate(text), note);
    }

    private static TextField textField(StringProperty property) {
        TextField field = new TextField();
        field.textProperty().bindBidirectional(property);
        return field;
    }
}
