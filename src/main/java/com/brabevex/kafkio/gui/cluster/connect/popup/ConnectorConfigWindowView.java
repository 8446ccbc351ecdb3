/*
 * Builds a non-modal popup that shows a connector's configuration text in a JSON code area with a
 * search bar. The constructor stores the cluster, connector and text values, then asks the
 * afterburner ViewLoader to load the FXML with this object as root. FXML loading injects the
 * annotated fields and invokes initialize, so every field that initialize reads must already be
 * assigned. initialize builds a header row of labels plus the search bar and hands it to the stage
 * header box. The DialogStageSpec getters then describe the title, modality, style, content, close
 * button and always-on-top binding to whatever opens the stage.
 */
package com.brabevex.kafkio.gui.cluster.connect.popup;

import atlantafx.base.controls.Spacer;

import com.airhacks.afterburner.views.ViewLoader;
import com.brabevex.common.javafx.gui.DialogStageSpec;
import com.brabevex.common.javafx.gui.controls.CodeAreaSearchTextBar;
import com.brabevex.common.javafx.gui.controls.codearea.CodeAreas;
import com.brabevex.common.javafx.gui.controls.codearea.JSONCodeArea;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.util.KafkioCtStageHeaderBox;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.fxml.FXML;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.stage.Modality;
import javafx.stage.StageStyle;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * Displays connector configuration
 */
@Accessors(fluent = true)
public class ConnectorConfigWindowView extends BorderPane implements DialogStageSpec {

    /**
     * With fluent accessors, Lombok generates owner() and owner(Node) instead of getOwner and
     * setOwner.
     */
    @Getter
    @Setter
    Node owner;

    /**
     * Injected from FXML; used as the parent passed to CodeAreas.createJsonArea.
     */
    @FXML
    private BorderPane borderPane;

    private ConnectorConfigPresenter presenter;

    /**
     * Injected from FXML; receives the header row in initialize and supplies the always-on-top
     * toggle.
     */
    @FXML
    private KafkioCtStageHeaderBox headerHbox;
    /**
     * Injected from FXML and exposed through getCloseButton.
     */
    @FXML
    private Button closeBtn;

    private final AppContext parentContext;
    private final String configText;
    private final String connectorName;
    private final String clusterName;
    private final ClusterContext clusterContext;

    /**
     * The assignments come before the load call because loading runs initialize, which reads
     * configText, clusterName, connectorName, clusterContext and parentContext.
     */
    public ConnectorConfigWindowView(AppContext parentContext,
                                     ClusterContext clusterContext,
                                     String clusterName,
                                     String connectorName,
                                     String configText) {
        this.parentContext     = parentContext;
        this.configText        = configText;
        this.clusterName       = clusterName;
        this.connectorName     = connectorName;
        this.clusterContext    = clusterContext;

        ViewLoader.view(this).root(this).load();
    }

    @FXML
    private void initialize() {

        final AppContext ctx = parentContext;

        final String json = configText;

        presenter = new ConnectorConfigPresenter(ctx);

        // The search bar is built on this same code area, so searches run over the configuration
        // text shown here.
        final JSONCodeArea jsonCodeArea = CodeAreas.createJsonArea(borderPane, configText, false);
        final CodeAreaSearchTextBar advancedSearchBar = new CodeAreaSearchTextBar(jsonCodeArea);

        final Label clusterNameLabel = new Label(Localizer.translate("Connect cluster:"));
        clusterNameLabel.getStyleClass().add("bold");
        // String.valueOf turns a null cluster name into the text "null" for display.
        final Label clusterNameValue = new Label(String.valueOf(clusterName));
        final Label connectorNameLabel = new Label(Localizer.translate("Connector:"));
        connectorNameLabel.getStyleClass().add("bold");
        final Label connectorNameValue = new Label(connectorName);
        final HBox headerSearchBox = new HBox();
        headerSearchBox.setSpacing(5);
        // The Spacer between the connector name and the search bar pushes the search bar to the
        // right end of the row.
        headerSearchBox.getChildren().addAll(
                clusterNameLabel,
                clusterNameValue,
                new Separator(Orientation.VERTICAL),
                connectorNameLabel,
                connectorNameValue,
                new Spacer(),
                advancedSearchBar
        );
        headerSearchBox.setVisible(true);
        headerSearchBox.setAlignment(Pos.CENTER_LEFT);
        // Letting the row grow horizontally allows it to fill the width the header box gives it.
        HBox.setHgrow(headerSearchBox, Priority.ALWAYS);

        // The cluster context is passed along with the row so the header box can show
        // cluster-level content beside it.
        headerHbox.setContent(this.clusterContext, headerSearchBox);
    }

    @Override
    public StringProperty getTitle() {
        // A new property is built on every call, e.g. connector "sink-1" gives the title
        // "Connector: sink-1".
        return new SimpleStringProperty("Connector: " + connectorName);
    }

    @Override
    public Modality getModality() {
        // NONE leaves other application windows usable while this popup is open.
        return Modality.NONE;
    }

    @Override
    public StageStyle getStageStyle() {
        return StageStyle.EXTENDED;
    }

    @Override
    public Region getContentNode() {
        return this;
    }

    @Override
    public ButtonBase getCloseButton() {
        return closeBtn;
    }

    @Override
    public BooleanProperty getAlwaysOnTopBinding() {
        // Returns the toggle's selected property itself, so a stage bound to it follows the
        // header's always-on-top toggle.
        return headerHbox.getAlwaysOnTopToggleButton().selectedProperty();
    }
}
