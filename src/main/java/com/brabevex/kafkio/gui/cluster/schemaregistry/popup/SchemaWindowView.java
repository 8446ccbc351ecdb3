/*
 * Standalone window that shows one schema subject's schema text in a code area with a search bar.
 * Its header shows the schema ID and version. It can be built from a mapping entry, which
 * SchemaSubjectMapper converts, or directly from a DTO. The constructor stores the fields and
 * loads the FXML with itself as root, which runs initialize(). The DialogStageSpec methods give
 * the stage host its title, modality, style, close button and always-on-top binding.
 */
package com.brabevex.kafkio.gui.cluster.schemaregistry.popup;

import atlantafx.base.controls.Spacer;

import com.airhacks.afterburner.views.ViewLoader;
import com.brabevex.common.javafx.gui.DialogStageSpec;
import com.brabevex.common.javafx.gui.controls.CodeAreaSearchTextBar;
import com.brabevex.common.javafx.gui.controls.codearea.BaseCodeArea;
import com.brabevex.common.javafx.gui.controls.codearea.CodeAreas;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.util.KafkioCtStageHeaderBox;
import com.brabevex.kafkio.logic.kafka.pt.model.SchemaFormat;
import com.brabevex.kafkio.logic.kafka.pt.model.SchemaSubjectDTO;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ct.mapping.SchemaMapping;
import ct.mapper.SchemaSubjectMapper;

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

public class SchemaWindowView extends BorderPane implements DialogStageSpec {
    @Getter
    private SchemaWindowViewModel viewModel;
    /**
     * Lombok fluent accessors expose this as owner() and owner(Node).
     */
    @Getter
    @Accessors(fluent = true)
    @Setter
    Node owner;
    private final AppContext services;
    private final ClusterContext clusterContext;
    private final SchemaSubjectDTO schemaSubject;
    // FXML
    @FXML
    private BorderPane borderPane;
    @FXML
    private KafkioCtStageHeaderBox headerHbox;

    @FXML
    private Button closeBtn;

    public SchemaWindowView(AppContext services,
                            ClusterContext clusterContext,
                            SchemaMapping.SchemaMappingEntry schemaMappingEntry) {
        // Converts the mapping entry to a DTO and delegates, so both constructors end in the same
        // setup.
        this(services, clusterContext, SchemaSubjectMapper.toSchemaSubject(schemaMappingEntry));
    }

    public SchemaWindowView(AppContext services,
                            ClusterContext clusterContext,
                            SchemaSubjectDTO schemaSubject) {
        this.services = services;
        this.clusterContext = clusterContext;
        this.schemaSubject = schemaSubject;

        // Loading runs initialize(), which reads services, clusterContext and schemaSubject, so
        // they are set first.
        ViewLoader.view(this).root(this).load();
    }

    /**
     * Called after {@code @FXML} annotated fields have been injected.
     */
    @FXML
    private void initialize() {
        viewModel = new SchemaWindowViewModel(services);
        BaseCodeArea codeArea;
        // A missing type, JSON and AVRO all get the JSON area, since Avro schemas are JSON text;
        // any other type, for example PROTOBUF, gets the protobuf area.
        if (schemaSubject.getSchemaType() == null) {
            codeArea = CodeAreas.createJsonArea(borderPane, schemaSubject.getSchema(), false);
        } else if (schemaSubject.getSchemaType().getValue().equals(
                SchemaFormat.JSON.getValue())) {
            codeArea = CodeAreas.createJsonArea(borderPane, schemaSubject.getSchema(), false);
        } else if (schemaSubject.getSchemaType().getValue().equals(
                SchemaFormat.AVRO.getValue())) {
            codeArea = CodeAreas.createJsonArea(borderPane, schemaSubject.getSchema(), false);
        } else {
            codeArea = CodeAreas.createProtobufArea(borderPane, schemaSubject.getSchema());
        }
        // The search bar is bound to this code area and placed at the right of the header after
        // the spacer.
        final CodeAreaSearchTextBar codeAreaInStageSearchTextBar = new CodeAreaSearchTextBar(codeArea);

        Label idLbl = new Label(Localizer.translate("Schema ID:"));
        idLbl.getStyleClass().add("bold");
        // String.valueOf turns the numeric id into label text.
        final Label id = new Label(String.valueOf(schemaSubject.getId()));

        Label typeLbl = new Label(Localizer.translate("Version:"));
        typeLbl.getStyleClass().add("bold");
        // Shows the DTO's version string unchanged.
        final Label type = new Label(schemaSubject.getVersion());

        HBox headerLeft = new HBox();
        headerLeft.setSpacing(5.0);
        headerLeft.getChildren().addAll(idLbl, id, new Separator(Orientation.VERTICAL), typeLbl, type, new Spacer(), codeAreaInStageSearchTextBar);
        headerLeft.setVisible(true);
        headerLeft.setAlignment(Pos.CENTER_LEFT);
        // Lets the header row take all free width, so the spacer can push the search bar to the
        // far right.
        HBox.setHgrow(headerLeft, Priority.ALWAYS);

        // The header box receives the cluster context along with the row content.
        headerHbox.setContent(clusterContext, headerLeft);
    }

    @Override
    public StringProperty getTitle() {
        // A fresh property is built on each call from the subject name, so later changes to the
        // subject are not reflected.
        return new SimpleStringProperty("Subject: " + schemaSubject.getSubject());
    }

    @Override
    public Modality getModality() {
        return Modality.NONE;
    }

    @Override
    public StageStyle getStageStyle() {
        return StageStyle.EXTENDED;
    }

    @Override
    public Region getContentNode() {
        // The view itself is the stage content.
        return this;
    }

    @Override
    public ButtonBase getCloseButton() {
        return closeBtn;
    }

    @Override
    public BooleanProperty getAlwaysOnTopBinding() {
        // Always-on-top follows the selection of the header's toggle button.
        return headerHbox.getAlwaysOnTopToggleButton().selectedProperty();
    }

}
