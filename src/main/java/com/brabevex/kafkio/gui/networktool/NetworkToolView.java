package com.brabevex.kafkio.gui.networktool;

import com.airhacks.afterburner.injection.PresenterFactory;
import com.brabevex.common.javafx.gui.CtDialogStageBorderPane;
import com.brabevex.common.javafx.gui.controls.InfoCustomTextField;
import com.brabevex.common.javafx.gui.controls.InfoIntegerSpinner;
import com.brabevex.common.javafx.gui.controls.codearea.BaseCodeArea;
import com.brabevex.common.javafx.gui.controls.codearea.CodeAreas;
import com.brabevex.common.javafx.gui.controls.spinner.IntegerSpinner;
import com.brabevex.common.javafx.gui.icon.IconSet;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.common.LabelAndNote;
import ct.layout.GridRows;

import java.util.List;

import javafx.beans.property.ListProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ListChangeListener;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;

import org.fxmisc.flowless.VirtualizedScrollPane;

/**
 * Non-modal dialog for checking a list of host:port targets. Each row's fields are bound live to a
 * HostPortTarget in the view model's targets list.
 */
public class NetworkToolView extends CtDialogStageBorderPane {

    private AppContext context;
    Node owner;
    private NetworkToolViewModel viewModel;

    private ListProperty<HostPortTarget> hosts;
    private BaseCodeArea resultsArea;
    private NetworkToolRequestTimeoutSpinner timeoutSpinner;
    private GridRows hostsPane;

    /**
     * The first target goes through buildContent, which creates the view model, the hosts list and
     * hostsPane. Only after that can the other targets be appended. Null or empty targets give one
     * default row on port 80.
     */
    public NetworkToolView(AppContext context, List<HostPortTarget> targets) {
        // this() runs injection and sizing first. The context must be assigned before
        // buildContent, because the view model is built from it.
        this();
        this.context = context;

        // If you pass through existing hosts, add them to the UI
        if (targets != null && !targets.isEmpty()) {
            HostPortTarget firstTarget = targets.get(0);
            buildContent(firstTarget.getHost(), firstTarget.getPort());

            // Starts at 1 because target 0 was already added by buildContent through
            // createHostRow.
            for (int i = 1; i < targets.size(); i++) {
                HostPortTarget target = targets.get(i);
                // Add remaining GUI elements for each host
                addHostFields(hostsPane, target.getHost(), target.getPort());
            }
        } else {
            // No passed-through hosts, so initialize with a default host/port
            buildContent("google.ie", 80);
        }

    }

    private NetworkToolView() {
        PresenterFactory.discover().injectMembers(this, key -> null);

        setPrefHeight(650);
        setPrefWidth(750);
    }

    private void buildContent(String host, int port) {
        // Must run before any addHostFields call. The hosts list comes from this view model, and
        // addHostFields adds to it.
        viewModel = new NetworkToolViewModel(context);

        // Initialize the ObservableList for managing hosts
        hosts = viewModel.targetsProperty();

        // add the UI controls

        // add overview label
        addMessage(IconSet.CHECK_NETWORK.getGraphicNode(), "This tool allows you to ping servers or check if a specific port is open, making it useful for troubleshooting Kafka or REST API connectivity issues.");
        addMessage("Keep in mind that ping may be disabled on some servers, so a failed ping doesn't necessarily indicate that the server is unreachable. However, if a port cannot be reached, it could be due to the port being closed, the server being on a different network, or a firewall blocking the connection.");

        var rows = new GridRows(addContentGrid(20d));

        // add title label
        Label title = new Label("Network Tool");
        title.getStyleClass().add("section-header");
        rows.addRow(title);

        // add a hosts row
        addHostsRow(rows, host, port);
        // add a timeout spinner
        addTimeoutRow(rows);
        // add separator and results row
        addSeparator(rows);
        // The results row also registers the log listener, so it needs the view model created
        // above.
        addResultsRow(rows);
    }

    /**
     * The span uses the grid's column count at the moment the separator is added.
     */
    private void addSeparator(GridRows rows) {
        Separator separator = new Separator();
        separator.setPadding(new Insets(8, 0, 8, 0)); // Adds space above and below the separator

        // Span the separator across all columns
        GridPane.setColumnSpan(separator, rows.getGrid().getColumnCount());

        // Add the separator as a row to the GridRows
        rows.addRow(separator);
    }

    private void addTimeoutRow(GridRows rows) {
        LabelAndNote timeoutLabel = new LabelAndNote("Timeout");
        timeoutSpinner = new NetworkToolRequestTimeoutSpinner();

        rows.addRow(timeoutLabel, timeoutSpinner);
    }

    /**
     * Add results Text Area
     * @param rows
     */
    private void addResultsRow(GridRows rows) {
        LabelAndNote logLabel = new LabelAndNote("Results");
        resultsArea = CodeAreas.newBaseCodeArea("No results", false);

        StackPane scrollPane = new StackPane(new VirtualizedScrollPane(resultsArea));

        rows.addRow(logLabel, scrollPane);

        resultsArea.setPrefHeight(500);

        Button executeButton = new Button("Check");
        executeButton.setId("checkBtn");
        executeButton.setOnAction(event -> runCheck());
        executeButton.setAlignment(Pos.CENTER_RIGHT);
        executeButton.setGraphic(IconSet.CHECK_NETWORK.getGraphicNode());
        GridPane.setHalignment(executeButton, HPos.RIGHT);
        // Spans the label and control columns so the button can sit at the far right.
        GridPane.setColumnSpan(executeButton, 2);
        rows.addRow(executeButton);

        // Add a listener to the logEntries list to update the text area when entries are added
        viewModel.getLogEntries().addListener((ListChangeListener<LogEntry>) change -> {
            change.next();
            change.getAddedSubList().forEach(entry -> {
                // Info entries get no style class, errors get "error" and anything else gets
                // "success". Each entry ends with a newline.
                String styleClass = entry.isInfo() ? "" : (entry.isError() ? "error" : "success");
                resultsArea.append(entry.getMessage(), styleClass);
                resultsArea.appendText("\n"); // Add a newline after each entry
            });
        });
    }


    /**
     * Add list of hosts to check, followed by a link to add further hosts.
     *
     * @param rows GridRows object that holds all hosts
     * @param host Initial hostname
     * @param port Initial port number
     */
    private void addHostsRow(GridRows rows, String host, int port) {
        // Two grids are stacked in the VBox. hostsPane holds the header and host rows, and the
        // second grid holds only the add link.
        var containerPane = new VBox();
        LabelAndNote label = new LabelAndNote("Hosts", "List of host:ports to test");

        // Hostname Row
        hostsPane = createHostRow(host, port);

        // Add hyperlink - full GridRows as it expands horizontally
        var anrHostRow = new GridRows(new GridPane());
        anrHostRow.getGrid().setHgap(10);
        anrHostRow.getGrid().setVgap(6);
        anrHostRow.getGrid().setPadding(new Insets(2, 8, 8, 5));
        Hyperlink addHost = new Hyperlink("Add host:port");
        // New rows start with an empty host and the port this method was given, not the last port
        // the user entered.
        addHost.setOnAction(e -> addHostFields(hostsPane, "", port));
        GridPane.setHalignment(addHost, HPos.LEFT);
        anrHostRow.addRow(addHost);

        // Add second row GridPane to VBox, and then add whole VBox
        containerPane.getChildren().addAll(hostsPane.getGrid(), anrHostRow.getGrid());

        rows.addRow(label, containerPane);
    }

    private void runCheck() {
        resultsArea.clear();
        // A null spinner value is sent as 0. The results are cleared before the new run writes to
        // them.
        viewModel.runConnectionTest(this, timeoutSpinner.timeoutProperty().get() == null ? 0: timeoutSpinner.timeoutProperty().get());
    }

    /**
     * Four columns: host, port, remove link and a growing filler. Row 0 is the header, and the
     * given host follows it.
     */
    private GridRows createHostRow(String host, int port) {
        GridPane pane = new GridPane();
        pane.setHgap(10);
        pane.setVgap(6);
        pane.setPadding(new Insets(0, 5, 5, 0));

        // Set the horizontal alignment of the first three columns to LEFT
        ColumnConstraints leftAligned = new ColumnConstraints();
        leftAligned.setHalignment(HPos.LEFT);
        ColumnConstraints rightAligned = new ColumnConstraints();
        rightAligned.setHalignment(HPos.RIGHT);
        rightAligned.setHgrow(Priority.ALWAYS); // Allow the fourth column to grow
        pane.getColumnConstraints().addAll(
                leftAligned, // First column (Hostname)
                leftAligned, // Second column (Port)
                leftAligned, // Third column ("remove" link)
                rightAligned // Fourth column (remaining space)
        );

        // Header Labels
        Label hostnameLabel = new Label("Host");
        hostnameLabel.getStyleClass().add("bold");

        Label portLabel = new Label("Port");
        portLabel.getStyleClass().add("bold");

        GridRows rows = new GridRows(pane);
        rows.addRow(hostnameLabel, portLabel);

        addHostFields(rows, host, port);

        return rows;
    }


    /**
     * Add fields to the host row + remove link
     *
     * @param rows Current row
     * @param host Hostname
     * @param port Port number
     */
    private void addHostFields(GridRows rows, String host, int port) {
        InfoCustomTextField tfHostname = new InfoCustomTextField(true);
        tfHostname.setTextContentForInfoPopOver("Specify hostname only, do not include a protocol or path.");
        tfHostname.setPromptText(Localizer.translate("Hostname"));
        tfHostname.setText(host);

        // validate port then default to 80 if 0 or invalid
        if (port <= 0 || port > 65535) port = 80;
        InfoIntegerSpinner tfPort = new InfoIntegerSpinner( 1, 65535, port, true);
        tfPort.setPromptText(Localizer.translate("Port"));

        // The target holds the live text and spinner value properties, so later edits reach the
        // view model without copying.
        var hostPortTarget = new HostPortTarget(tfHostname.textProperty(), ((IntegerSpinner) tfPort.getField()).valueProperty());

        // add this host to the observable list
        hosts.add(hostPortTarget);

        // Add a remove link for rows after the first one
        if (hosts.size() > 1) {
            Hyperlink remove = new Hyperlink("remove");
            remove.setOnAction(event -> {
                // The row index is read from the grid at click time rather than stored when the
                // row was added.
                int index = rows.getGrid().getRowIndex(tfHostname);
                rows.removeRow(index);
                // Remove from list
                hosts.get().remove(hostPortTarget);
            });
            rows.addRow(tfHostname, tfPort, remove);

        } else {
            rows.addRow(tfHostname, tfPort);
        }

    }

    @Override
    public Modality getModality() {
        // Non-modal, so the main window stays usable while the tool is open.
        return Modality.NONE;
    }

    @Override
    public StringProperty getTitle() {
        // A new property is returned on every call.
        return new SimpleStringProperty("Network Tool");
    }

    @Override
    public Node owner() {
        return owner;
    }

    public NetworkToolView owner(Node owner) {
        this.owner = owner;
        return this;
    }

    public NetworkToolViewModel getViewModel() {
        return viewModel;
    }

}
