/*
 * Builds the main window's menu bar with File, View, Tools and Help menus and gives every item an
 * id. Most items wrap a MenuCommand through item, which disables the entry while the command
 * cannot run and executes the command when chosen. The View menu's check items follow a boolean
 * state through listeners and, after running their command, reset their mark from that state. The
 * constructor reads the cluster tabs from the context's main view, so the frame must be registered
 * first; the dialogs, preferences and exit need the menu bar to be in a scene.
 */
package com.brabevex.kafkio.gui;

import static com.brabevex.common.javafx.logic.l10n.Localizer.translate;

import com.airhacks.afterburner.injection.Injector;
import com.brabevex.kafkio.gui.cluster.ClusterList;
import com.brabevex.kafkio.gui.cluster.ClusterTabs;
import com.brabevex.kafkio.gui.help.OpenHelpPageAction;
import com.brabevex.kafkio.gui.help.ReportIssueAction;
import com.brabevex.kafkio.gui.help.ShowAboutAction;
import com.brabevex.kafkio.gui.help.ShowErrorConsoleAction;
import com.brabevex.kafkio.gui.help.ShowHelpSectionAction;
import com.brabevex.kafkio.gui.help.ShowPropertiesView;
import com.brabevex.kafkio.gui.help.ShowSplashAction;
import com.brabevex.kafkio.gui.preferences.OpenPreferencesCommand;
import com.brabevex.kafkio.gui.sidepane.SidePane;
import com.brabevex.kafkio.gui.jksconverter.JksConverterAction;
import com.brabevex.kafkio.gui.networktool.NetworkToolAction;
import com.brabevex.kafkio.gui.sidepane.SidePaneItem;

import app.command.MenuCommand;
import app.command.OpenConsoleCommand;
import app.command.OpenFileCommand;
import app.command.OpenLogsCommand;
import app.command.ToggleCommand;

import ct.help.HelpPage;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.input.KeyCombination;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

/**
 * The main window's menu bar.
 */
public class MainMenu extends MenuBar {

    public MainMenu(AppContext context, SidePane sidePane, BooleanProperty sidePaneShown) {
        setId("mainMenu");

        Menu file = new Menu(translate("File"));
        file.setId("fileMenu");
        MenuItem exit = new MenuItem(translate("Exit"));
        exit.setId("exitMenuItem");
        // Shortcut stands for Ctrl on Windows and Linux and Cmd on macOS.
        exit.setAccelerator(KeyCombination.keyCombination("Shortcut+Q"));
        exit.setOnAction(event -> exit());
        // Taken from the Injector, so these items work on the same cluster list as the rest of the
        // application.
        ClusterList clusterList = Injector.instantiateModelOrService(ClusterList.class);
        MenuItem newCluster = new MenuItem(translate("New Cluster..."));
        newCluster.setId("newClusterMenuItem");
        // The owner window is looked up at click time, because the menu bar has no scene while it
        // is being built.
        newCluster.setOnAction(event -> clusterList.create(getScene().getWindow()));
        MenuItem editCluster = new MenuItem(translate("Edit Cluster..."));
        editCluster.setId("editClusterMenuItem");
        ClusterTabs clusterTabs = context.getMainView().getClusterTabs();
        // Disabled while no tab is selected; the action still does something only when
        // getSelectedCluster yields a cluster.
        editCluster.disableProperty().bind(clusterTabs.getSelectionModel().selectedItemProperty().isNull());
        editCluster.setOnAction(event -> clusterTabs.getSelectedCluster()
                .ifPresent(cluster -> clusterList.edit(cluster, getScene().getWindow())));
        file.getItems().addAll(
                newCluster,
                editCluster,
                new SeparatorMenuItem(),
                item(translate("Open Console"), "openConsoleMenuItem", new OpenConsoleAction(this, context)),
                item(translate("Open File"), "openFileMenuItem", new OpenFileAction(this, context)),
                item(translate("Open Folder"), "openFolderMenuItem", new OpenFolderAction(this, context)),
                new SeparatorMenuItem(),
                item(translate("Open Logs Folder"), "openLogsMenuItem", new OpenLogsCommand(this, context)),
                item(translate("Open Latest Log"), "openLatestLogMenuItem", new OpenFileCommand(this, context.getDocument(), null)),
                item(translate("Open Console in Logs Folder"), "openLogsConsoleMenuItem", new OpenConsoleCommand(this, context)),
                new SeparatorMenuItem(),
                exit);

        Menu view = new Menu(translate("View"));
        view.setId("viewMenu");
        CheckMenuItem showSidePane = new CheckMenuItem(translate("Side Pane"));
        showSidePane.setId("sidePaneMenuItem");
        // The mark starts from the switch's current value, and the listener keeps it in step when
        // the switch changes elsewhere.
        showSidePane.setSelected(sidePaneShown.get());
        sidePaneShown.addListener((observable, oldValue, shown) -> showSidePane.setSelected(shown));
        ToggleCommand toggleSidePane = new ToggleCommand(this, sidePaneShown);
        // A CheckMenuItem flips its own mark before onAction runs. Resetting it from sidePaneShown
        // afterwards makes the mark follow the command's outcome: if the toggle changes nothing,
        // the mark returns to its old state.
        showSidePane.setOnAction(event -> {
            toggleSidePane.execute();
            showSidePane.setSelected(sidePaneShown.get());
        });
        view.getItems().addAll(showSidePane, new SeparatorMenuItem());
        // One check item per SidePaneItem constant, in declaration order.
        for (SidePaneItem section : SidePaneItem.values()) {
            view.getItems().add(sectionToggle(sidePane, section));
        }

        Menu tools = new Menu(translate("Tools"));
        tools.setId("toolsMenu");
        tools.getItems().addAll(
                item(translate("Network Tool"), "networkToolMenuItem", new NetworkToolAction(this, context)),
                item(translate("JKS Converter"), "jksConverterMenuItem", new JksConverterAction(this, context)),
                new SeparatorMenuItem(),
                preferences(context));

        Menu help = new Menu(translate("Help"));
        help.setId("helpMenu");
        Menu helpPages = new Menu(translate("Help Pages"));
        helpPages.setId("helpPagesMenuItem");
        for (HelpPage page : HelpPage.values()) {
            // The id is built from the enum constant's name, so a constant X gives
            // helpPageXMenuItem.
            helpPages.getItems().add(item(page.getTitle(), "helpPage" + page.name() + "MenuItem", new OpenHelpPageAction(this, page, context)));
        }
        MenuItem systemProperties = new MenuItem(translate("System Properties"));
        systemProperties.setId("systemPropertiesMenuItem");
        // A new properties view is created for each choice, owned by the menu bar's window.
        systemProperties.setOnAction(event -> context.getDialogService().showDialog(
                context.getViewFactory().createView(getScene().getWindow(), ShowPropertiesView.class, context)));
        help.getItems().addAll(
                helpPages,
                item(translate("Check for Updates"), "checkUpdatesMenuItem", new ShowHelpSectionAction(this, context.getBuildInfo(), context)),
                item(translate("Report Issue"), "reportIssueMenuItem", new ReportIssueAction(this, context)),
                new SeparatorMenuItem(),
                item(translate("Error Console"), "errorConsoleMenuItem", new ShowErrorConsoleAction(this, context.getDialogService(), context.getViewFactory())),
                systemProperties,
                new SeparatorMenuItem(),
                item(translate("Show Splash"), "splashMenuItem", new ShowSplashAction(this, context)),
                item(translate("About"), "aboutMenuItem", new ShowAboutAction(this, context)));

        getMenus().addAll(file, view, tools, help);
    }

    /**
     * Opens the preferences for the frame the menu bar sits on top of.
     */
    private MenuItem preferences(AppContext context) {
        MenuItem item = new MenuItem(translate("Preferences"));
        item.setId("preferencesMenuItem");
        // The cast relies on the menu bar's parent being the KafkIoFrame, where KafkIoFrame.init
        // places it with setTop. A new command is created for each choice.
        item.setOnAction(event -> new OpenPreferencesCommand(this, (KafkIoFrame) getParent(), context.getTaskRunner()).execute());
        return item;
    }

    private static MenuItem item(String text, String id, MenuCommand<?> command) {
        MenuItem item = new MenuItem(text);
        item.setId(id);
        // A binding and not a one-time check, so the item becomes enabled and disabled as the
        // command's state changes.
        item.disableProperty().bind(command.notExecutableProperty());
        item.setOnAction(event -> command.execute());
        return item;
    }

    /**
     * A check item showing whether the side pane section is visible; choosing it shows or hides
     * the section.
     */
    private CheckMenuItem sectionToggle(SidePane sidePane, SidePaneItem section) {
        CheckMenuItem item = new CheckMenuItem(section.getToggleAction().getText());
        item.setId("toggle" + section.name() + "MenuItem");
        BooleanBinding visible = sidePane.paneVisibleBinding(section);
        MenuCommand<?> toggle = sidePane.getToggleCommandFor(section);
        item.setSelected(visible.get());
        // Keeps the mark in step when the section is shown or hidden elsewhere, such as from the
        // side pane itself.
        visible.addListener((observable, oldValue, shown) -> item.setSelected(shown));
        // the menu flips the check mark itself; the command's outcome decides it
        item.setOnAction(event -> {
            toggle.execute();
            item.setSelected(visible.get());
        });
        return item;
    }

    // closes the main window the way its close button does, so its state is saved first
    private void exit() {
        // Without a scene or a window there is nothing to close, so Exit does nothing.
        Window window = getScene() != null ? getScene().getWindow() : null;
        if (window == null) {
            return;
        }
        WindowEvent closeRequest = new WindowEvent(window, WindowEvent.WINDOW_CLOSE_REQUEST);
        // Runs the window's own close handler with a synthetic close request, so Exit behaves as
        // the close button does.
        if (window.getOnCloseRequest() != null) {
            window.getOnCloseRequest().handle(closeRequest);
        }
        // A handler that consumed the event vetoes the exit; otherwise hide closes the window.
        if (!closeRequest.isConsumed()) {
            window.hide();
        }
    }
}
