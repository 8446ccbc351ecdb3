/*
 * Builds the preferences dialog in code around a PreferencesModel made from the injected
 * AppContext, the frame and a SettingsLoader over the current settings. Typing in the search field
 * narrows the tab list through TabSearchFilter, and the selected tab's builder node is shown in
 * the scroll pane on the right. The tool row hands import, export, reset and the settings table to
 * the model, passing each its own button. Save and OK both go through model.applyChanges. Tabs are
 * refreshed and the first is selected only after every listener is wired.
 */
package com.brabevex.kafkio.gui.preferences;

import com.airhacks.afterburner.injection.Injector;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.KafkIoFrame;

import ct.config.RuntimeFlags;
import ct.storage.SettingsLoader;

import java.util.Locale;

import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

/**
 * The preferences: a searchable list of the tabs, the chosen tab, memory stick mode, import,
 * export, reset and the list of all settings. Save applies the tabs and keeps the dialog open;
 * OK applies them and closes it.
 */
public class PreferencesDialogView extends Dialog<Void> {

    private final PreferencesModel model;
    private final ListView<PreferenceTab> tabList = new ListView<>();
    private final ScrollPane tabHolder = new ScrollPane();

    public PreferencesDialogView(KafkIoFrame frame) {
        AppContext appContext = Injector.instantiateModelOrService(AppContext.class);
        model = new PreferencesModel(appContext, frame, new SettingsLoader(appContext.getSettings()));
        TabSearchFilter searchFilter = new TabSearchFilter(model.getTabs());

        setTitle(Localizer.translate("Preferences"));
        setResizable(true);
        getDialogPane().setId("preferences-dialog");

        TextField search = new TextField();
        search.setId("preferencesSearchField");
        search.setPromptText(Localizer.translate("Search..."));
        // The filter gets the trimmed, lower-cased text; Locale.ROOT keeps the case mapping
        // independent of the user's locale.
        search.textProperty().addListener((observable, oldValue, text) ->
                searchFilter.applyFilter(text.trim().toLowerCase(Locale.ROOT)));

        tabList.setId("preferencesTabList");
        tabList.itemsProperty().bind(searchFilter.visibleTabsProperty());
        tabList.setCellFactory(list -> new ListCell<>() {
            @Override
            protected void updateItem(PreferenceTab tab, boolean empty) {
                super.updateItem(tab, empty);
                // Cells are reused, so an empty cell must clear its text or it would keep the name
                // of a tab it showed earlier.
                setText(empty || tab == null ? null : tab.getTabName());
            }
        });
        tabList.getSelectionModel().selectedItemProperty().addListener((observable, oldTab, tab) -> {
            // A null selection, such as when the filter empties the list, leaves the last tab's
            // content in place.
            if (tab != null) {
                tabHolder.setContent(tab.getBuilder());
            }
        });
        // Listens on the list the items property holds at this moment. When that list changes
        // while tabs remain and none is selected, the first one is selected so the right side
        // matches the list.
        tabList.getItems().addListener((javafx.collections.ListChangeListener<PreferenceTab>) change -> {
            if (!tabList.getItems().isEmpty() && tabList.getSelectionModel().getSelectedItem() == null) {
                tabList.getSelectionModel().selectFirst();
            }
        });
        tabList.setPrefWidth(170);
        VBox.setVgrow(tabList, Priority.ALWAYS);
        VBox left = new VBox(6, search, tabList);

        tabHolder.setFitToWidth(true);
        tabHolder.setPrefSize(640, 480);

        CheckBox memoryStick = new CheckBox(Localizer.translate("Memory stick mode: keep the settings beside the program"));
        memoryStick.setId("memoryStickCheckBox");
        memoryStick.selectedProperty().bindBidirectional(model.memoryStickProperty());

        Button importButton = new Button(Localizer.translate("Import..."));
        importButton.setId("importPreferencesButton");
        importButton.setOnAction(event -> model.importPreferences(importButton));
        Button exportButton = new Button(Localizer.translate("Export..."));
        exportButton.setId("exportPreferencesButton");
        exportButton.setOnAction(event -> model.exportPreferences(exportButton));
        Button resetButton = new Button(Localizer.translate("Reset"));
        resetButton.setId("resetPreferencesButton");
        // Reset is enabled only if the model reports something to restore, and this is checked
        // once, when the dialog is built.
        resetButton.setDisable(!model.isRestorable());
        resetButton.setOnAction(event -> model.resetPreferences(resetButton));
        Button filterButton = new Button(Localizer.translate("All settings..."));
        filterButton.setId("allSettingsButton");
        filterButton.setOnAction(event -> model.showFilterDialog(filterButton));
        // USE_PREF_SIZE keeps these buttons from being squeezed below their text width when the
        // dialog narrows.
        for (Button button : new Button[]{importButton, exportButton, resetButton, filterButton}) {
            button.setMinWidth(Region.USE_PREF_SIZE);
        }
        // The growing spacer pushes the four buttons to the right end, away from the check box.
        HBox tools = new HBox(6, memoryStick, spacer(), importButton, exportButton, resetButton, filterButton);
        tools.setPadding(new Insets(8, 0, 0, 0));

        // The arguments are center, top, right, bottom, left: tab content in the center, tool row
        // at the bottom, search and list on the left.
        BorderPane content = new BorderPane(tabHolder, null, null, tools, left);
        BorderPane.setMargin(left, new Insets(0, 8, 0, 0));
        getDialogPane().setContent(content);

        ButtonType save = new ButtonType(Localizer.translate("Save"), ButtonBar.ButtonData.APPLY);
        getDialogPane().getButtonTypes().setAll(save, ButtonType.OK, ButtonType.CANCEL);
        Node saveButton = getDialogPane().lookupButton(save);
        Node okButton = getDialogPane().lookupButton(ButtonType.OK);
        // Save is enabled only while the model reports unsaved changes.
        saveButton.disableProperty().bind(model.changedProperty().not());
        // applying keeps the dialog open when a tab is not valid
        saveButton.addEventFilter(ActionEvent.ACTION, event -> {
            // The event is consumed even after a successful apply, so Save never closes the
            // dialog; only OK and Cancel do.
            model.applyChanges(saveButton);
            event.consume();
        });
        okButton.addEventFilter(ActionEvent.ACTION, event -> {
            // When RuntimeFlags.restricted is set, OK closes the dialog without applying.
            // Otherwise a failed apply consumes the event and the dialog stays open.
            if (!RuntimeFlags.restricted && !model.applyChanges(okButton)) {
                event.consume();
            }
        });

        model.refreshTabs();
        // Selected explicitly, since the list may already hold items without a change having fired
        // the items listener.
        tabList.getSelectionModel().selectFirst();
    }

    /**
     * An empty HBox that takes all spare width of the HBox it is placed in.
     */
    private static Node spacer() {
        HBox spacer = new HBox();
        HBox.setHgrow(spacer, Priority.ALWAYS);
        return spacer;
    }
}
