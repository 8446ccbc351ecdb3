/*
 * Shows the application's log entries in a non-modal dialog that follows new entries as they
 * arrive. Construction loads the FXML layout and installs it as the dialog pane, and initialize
 * then creates an ErrorConsoleViewModel from the injected context and issue reporter. The list
 * shows the view model's observable entries, and the copy buttons and context menu pass entries to
 * the view model, which does the copying and reporting. Each cell is styled by its entry's kind
 * and offers a stack-trace tooltip when one exists.
 */
package com.brabevex.kafkio.gui.errorconsole;

import static com.brabevex.common.javafx.logic.l10n.Localizer.translate;

import com.airhacks.afterburner.views.ViewLoader;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.util.BaseDialog;

import ct.reporting.IssueReporter;

import jakarta.inject.Inject;

import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.collections.ListChangeListener;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Tooltip;
import javafx.stage.Modality;

/**
 * Non-modal dialog listing the application's log entries as they are written; entries can be
 * copied, and an issue can be reported with the whole log.
 */
public class ErrorConsoleView extends BaseDialog<Void> {

    /**
     * These style classes are all removed before a cell adds its entry's kind, so a reused cell
     * never keeps the style of a previous line.
     */
    private static final List<String> KINDS = List.of("exception", "output", "log");

    @FXML
    private ListView<LogLine> entriesList;

    @FXML
    private Button copyButton;

    @FXML
    private Button copyAllButton;

    @Inject
    private AppContext appContext;

    @Inject
    private IssueReporter issueReporter;

    private ErrorConsoleViewModel viewModel;

    public ErrorConsoleView() {
        setTitle(translate("Error Console"));
        // No modality, so the main window stays usable while the console is open.
        initModality(Modality.NONE);
        ViewLoader.view(this).load().setAsDialogPane(this);
    }

    @FXML
    private void initialize() {
        // The view model is built here rather than in the constructor because it needs the
        // injected context and reporter.
        viewModel = new ErrorConsoleViewModel(appContext, issueReporter);

        entriesList.setItems(viewModel.entriesProperty());
        entriesList.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        entriesList.setCellFactory(list -> new LogLineCell());
        entriesList.setPlaceholder(new Label(translate("No log entries")));
        // new entries are scrolled into view
        viewModel.entriesProperty().addListener((ListChangeListener<LogLine>) change ->
                entriesList.scrollTo(viewModel.entriesProperty().size() - 1));
        // The listener only reacts to later changes, so entries already present need this first
        // scroll to the last line.
        entriesList.scrollTo(viewModel.entriesProperty().size() - 1);

        // Copy needs at least one selected line, and copy-all needs at least one entry.
        copyButton.disableProperty().bind(Bindings.isEmpty(entriesList.getSelectionModel().getSelectedItems()));
        copyAllButton.disableProperty().bind(viewModel.entriesProperty().emptyProperty());
    }

    @FXML
    private void copySelected() {
        // The selection is copied into a fixed list, so changes to the live selection list do not
        // affect what the view model receives.
        viewModel.copyToClipboard(List.copyOf(entriesList.getSelectionModel().getSelectedItems()));
    }

    @FXML
    private void copyAll() {
        viewModel.copyAll();
    }

    @FXML
    private void reportIssue() {
        viewModel.reportIssue(getDialogPane());
    }

    private final class LogLineCell extends ListCell<LogLine> {

        private final ContextMenu menu = new ContextMenu();

        LogLineCell() {
            MenuItem copy = new MenuItem(translate("Copy"));
            // getItem is read when the menu item is clicked, so a reused cell copies the line it
            // shows at that moment.
            copy.setOnAction(event -> viewModel.copyEntry(getItem()));
            menu.getItems().add(copy);
        }

        @Override
        protected void updateItem(LogLine line, boolean empty) {
            // The base class must update its item and empty state first, because getItem and
            // isEmpty rely on it.
            super.updateItem(line, empty);
            getStyleClass().removeAll(KINDS);
            // Empty cells drop their text, icon, tooltip and menu, so a recycled cell shows
            // nothing and offers no copy.
            if (empty || line == null) {
                setText(null);
                setGraphic(null);
                setTooltip(null);
                setContextMenu(null);
                return;
            }
            getStyleClass().add(line.getKind());
            setText(line.getMessage());
            setGraphic(line.getIcon().getGraphicNode());
            // A tooltip appears only when the line carries a stack trace; otherwise any previous
            // tooltip is removed.
            setTooltip(line.getStackTrace().map(Tooltip::new).orElse(null));
            setContextMenu(menu);
        }
    }
}
