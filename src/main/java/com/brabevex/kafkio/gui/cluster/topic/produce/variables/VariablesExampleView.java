/*
 * Dialog content that lets the user edit a sample template of ${...} placeholders and see it
 * resolved. The template editor's text is bound to the view model's input, and a listener pushes
 * the model's output into the result editor. The Test button, the Reset link and the end of
 * construction each call runTest to resolve the current text. The fluent owner accessor returns
 * this view, so setting the owner can be chained where the view is created.
 */
package com.brabevex.kafkio.gui.cluster.topic.produce.variables;

import com.airhacks.afterburner.injection.PresenterFactory;
import com.brabevex.common.javafx.gui.CtDialogStageBorderPane;
import com.brabevex.common.javafx.gui.controls.codearea.BaseCodeArea;
import com.brabevex.common.javafx.gui.controls.codearea.CodeAreas;
import com.brabevex.common.javafx.gui.icon.IconSet;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.common.LabelAndNote;
import ct.layout.GridRows;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.HPos;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

import org.fxmisc.flowless.VirtualizedScrollPane;

public class VariablesExampleView extends CtDialogStageBorderPane {
    // Sample template listing the supported placeholders
    private static final String TEMPLATE = """
                counter: \t\t${counter} (counter incremented on any reference)
                counterAgain: \t\t${counter}
                counterAgain:\t\t${counter}
                string: \t\t${random.string} (max 64-char string)
                stringMin: \t\t${random.string:10} (string length >= 10)
                stringMinMax: \t\t${random.string:10:20} (string length of >= 10 and <=20)
                date: \t\t\t${current.date}
                date1: \t\t\t${current.date:yyyy}
                date2: \t\t\t${current.date:M/d/yyyy}
                date3: \t\t\t${current.date:MMM/dd/yyyy}
                date4: \t\t\t${current.date:ddMMM}
                datetime: \t\t${current.datetime}
                datetime1: \t\t${current.datetime:dd'-'MMM'-'yyyy HH:mm (EEEE)}
                datetime2: \t\t${current.datetime:dd'/'MMM'/'yyyy HH:mm}
                datetime3: \t\t${current.datetime:HH:mm}
                datetime4: \t\t${current.datetime:yyyy-MM-dd'T'HH-mm-ss}
                epochSeconds: \t\t${epoch.seconds}
                epochMillis: \t\t${epoch.millis}
                uuid: \t\t\t${random.uuid}
                int: \t\t\t${random.int}
                intMin: \t\t${random.int:5000} (int >= 5000)
                intMinMax: \t\t${random.int:60:300} (int >= 60 and <= 300)
                double: \t\t${random.double}
                doubleMin: \t\t${random.double:10} (double >= 10)
                doubleMinMax: \t\t${random.double:10:100} (double >= 10 and <= 100)
                """;

    private AppContext appContext;
    /**
     * Fluent accessors: owner(node) sets the node and returns this view, so it can be chained
     * inside a dialog-creation expression.
     */
    @Getter
    @Setter
    @Accessors(fluent = true, chain = true)
    Node owner;
    @Getter
    private VariablesExampleViewModel viewModel;
    private BaseCodeArea templateArea;
    private BaseCodeArea resultArea;


    /**
     * Delegates to the private constructor for injection and sizing first, then stores the context
     * before buildUi, which needs it to create the view model.
     */
    public VariablesExampleView(AppContext appContext) {
        this();
        this.appContext = appContext;
        buildUi();
    }

    private VariablesExampleView() {
        // Asks the afterburner injector to fill this instance's injected members; the lambda
        // answers every lookup with null.
        PresenterFactory.discover().injectMembers(this, s -> null);

        this.setPrefHeight(700d);
        this.setPrefWidth(950d);
    }

    /**
     * Builds the dialog contents.
     */
    private void buildUi() {
        // Created before the sections are built, because buildResultSection binds to its input and
        // output properties.
        viewModel = new VariablesExampleViewModel(this.appContext);

        addMessage(IconSet.VARIABLE.getGraphicNode(),
                "You can insert variable placeholders into keys, values or headers to generate counters, dates, random numbers, strings. Experiment below and copy what is required.");

        GridRows gridRows = new GridRows(this.addContentGrid(20.0));

        Label title = new Label("Variable substitution");
        title.getStyleClass().add("section-header");
        gridRows.addRow(title);

        buildTemplateSection(gridRows);
        buildResultSection(gridRows);

        // Runs once after both sections exist, so the result area shows resolved text as soon as
        // the dialog appears instead of "No results".
        runTest();
    }

    private void buildTemplateSection(GridRows gridRows) {
        final LabelAndNote l = new LabelAndNote("Examples");
        l.setNote("You can place any of these ${*} variables, into keys, values or headers, to generate unique messages. Experiment with date formats as necessary.");

        // Preloaded with the sample template; its text becomes the view model's input once
        // buildResultSection binds it.
        this.templateArea = CodeAreas.newBaseCodeArea(TEMPLATE, true);

        StackPane stackPane = new StackPane(new VirtualizedScrollPane<>(templateArea));
        gridRows.addRow(l, stackPane);

        Hyperlink resetLink = new Hyperlink("Reset");
        // Restores the sample text and resolves it at once; because the model's input is bound to
        // this area's text, runTest already sees the replacement.
        resetLink.setOnAction(actionEvent -> {
            templateArea.replaceText(TEMPLATE);
            runTest();
        });
        GridPane.setHalignment(resetLink, HPos.RIGHT);
        GridPane.setColumnSpan(resetLink, 2);
        gridRows.addRow(resetLink);
        gridRows.addRow();

        templateArea.setPrefHeight(500);
    }

    private void buildResultSection(GridRows gridRows) {
        final LabelAndNote l = new LabelAndNote("Example result");
        this.resultArea = CodeAreas.newBaseCodeArea("No results", false);
        StackPane stackPane = new StackPane(new VirtualizedScrollPane<>(resultArea));
        gridRows.addRow(l, stackPane);

        resultArea.setPrefHeight(500);

        Button replaceBtn = new Button("Test");
        replaceBtn.setId("replaceBtn");
        replaceBtn.setOnAction(event -> runTest());
        replaceBtn.setAlignment(Pos.CENTER_RIGHT);
        replaceBtn.setGraphic(IconSet.VARIABLE.getGraphicNode());

        GridPane.setHalignment(replaceBtn, HPos.RIGHT);
        GridPane.setColumnSpan(replaceBtn, 2);
        gridRows.addRow(replaceBtn);

        // One-way binding: the input follows every edit in the template area and from now on can
        // change only through that area.
        this.viewModel.getInput().bind(templateArea.textProperty());

        // Copies each new output into the result area, and a null output empties it. A change
        // listener fires only when the new string differs from the old one, so resolving to
        // identical text leaves the area as it is.
        viewModel.getOutput().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                resultArea.replaceText(newValue);
            } else {
                resultArea.clear();
            }
        });
    }

    /**
     * Resolves the current template text through the view model; this view is passed so an error
     * dialog can be placed over its window.
     */
    private void runTest() {
        this.viewModel.substitute(this);
    }

    @Override
    public StringProperty getTitle() {
        return new SimpleStringProperty("Variables Substitution Examples");
    }
}
