/*
 * Builds the main window's content. init puts the menu bar on top and a split pane below, holding
 * the side pane beside a stack of the cluster tabs over a placeholder. The constructor registers
 * the frame as the context's main view, and MainMenu reads the cluster tabs through that view, so
 * construction must come before init. The side pane is added to or removed from the split pane
 * whenever the View menu switch or the list of visible sections changes. The frame also saves the
 * window geometry and cancels background tasks on close.
 */
package com.brabevex.kafkio.gui;

import com.brabevex.common.javafx.gui.DialogService;
import com.airhacks.afterburner.injection.Injector;
import com.brabevex.kafkio.gui.cluster.ClusterList;
import com.brabevex.kafkio.gui.cluster.ClusterTabs;
import com.brabevex.kafkio.gui.sidepane.SidePane;

import ct.settings.AppSettings;
import ct.settings.WindowState;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.ListChangeListener;
import javafx.scene.control.SplitPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

import lombok.extern.slf4j.Slf4j;

/**
 * Content of the main window: the menu bar on top, below it the side pane next to the area where
 * the cluster tabs open, with a placeholder while none is open.
 */
@Slf4j
public class KafkIoFrame extends BorderPane {

    /**
     * Share of the split pane given to the side pane: in a 1000 pixel wide pane the divider sits
     * at 220.
     */
    private static final double SIDE_PANE_POSITION = 0.22;

    private final Stage stage;
    private final AppContext context;

    private final ClusterTabs clusterTabs;
    private final SplitPane splitPane = new SplitPane();
    /**
     * Starts true; the View menu toggles it and updateSidePane reacts.
     */
    private final BooleanProperty sidePaneShown = new SimpleBooleanProperty(this, "sidePaneShown", true);
    private SidePane sidePane;

    public KafkIoFrame(Stage stage, AppContext context, FileManager fileManager) {
        this.stage = stage;
        this.context = context;
        this.clusterTabs = new ClusterTabs(context);
        context.setMainView(this);
    }

    public void init() {
        getStyleClass().add("kafkio-frame");
        stage.setTitle("KafkIO " + context.getBuildInfo().version);

        // Asking for the file monitor here starts it if it is not running yet.
        sidePane = new SidePane(context, AppIcons.getFileMonitor());
        SplitPane.setResizableWithParent(sidePane, false);

        KafkIoNoTabsPlaceholder placeholder = new KafkIoNoTabsPlaceholder();
        // The placeholder shows exactly while no tab is open; the stack lays it over the empty tab
        // pane.
        placeholder.visibleProperty().bind(Bindings.isEmpty(clusterTabs.getTabs()));
        StackPane tabArea = new StackPane(clusterTabs, placeholder);

        splitPane.getItems().addAll(sidePane, tabArea);
        // Set after both items are added, because divider positions refer to the dividers between
        // existing items.
        splitPane.setDividerPositions(SIDE_PANE_POSITION);

        // the side pane leaves the window when it is switched off or has no section to show
        sidePaneShown.addListener((observable, oldValue, shown) -> updateSidePane());
        context.getUiState().getVisibleSidePanes().addListener((ListChangeListener<Object>) change -> updateSidePane());

        setTop(new MainMenu(context, sidePane, sidePaneShown));
        setCenter(splitPane);
    }

    private void updateSidePane() {
        // Both conditions are needed: with the switch on but no visible section, the side pane is
        // still removed.
        boolean show = sidePaneShown.get() && !context.getUiState().getVisibleSidePanes().isEmpty();
        boolean shown = splitPane.getItems().contains(sidePane);
        if (show && !shown) {
            // Re-added as the first item so it returns on the left, and the divider is reset
            // because removing the item dropped its divider.
            splitPane.getItems().addFirst(sidePane);
            splitPane.setDividerPositions(SIDE_PANE_POSITION);
        } else if (!show && shown) {
            splitPane.getItems().remove(sidePane);
        }
    }

    /**
     * Keeps the window's position and size, or only that it is maximized, in the settings.
     */
    public void saveWindowState() {
        AppSettings settings = context.getSettings();
        WindowState state = settings.getWindowState();
        state.setMaximized(stage.isMaximized());
        // While maximized, the last normal bounds are not overwritten with the screen size, so
        // restoring brings back the earlier size and position.
        if (!stage.isMaximized()) {
            state.setX(stage.getX());
            state.setY(stage.getY());
            state.setWidth(stage.getWidth());
            state.setHeight(stage.getHeight());
        }
        settings.save();
    }

    /**
     * Stops the running background tasks; the window may close.
     *
     * @return false to keep the window open
     */
    public boolean close() {
        log.info("Closing main window");
        // Cancels the pool's futures and then always returns true, so this method does not keep
        // the window open.
        context.getTaskRunner().cancelAll();
        return true;
    }

    /**
     * Reads the saved cluster configuration, so that the cluster list shows the clusters.
     */
    public void openClusterConfig() {
        Injector.instantiateModelOrService(ClusterList.class).getClusters();
    }

    /**
     * Applies the table settings to the tables of the open cluster tabs. Their display settings are
     * bound, so the tables follow them already and there is nothing more to apply.
     */
    public void setupAllTables() {
        // Only logs the count of open tabs.
        log.debug("{} cluster tab(s) to set up", clusterTabs.getTabs().size());
    }

    public ClusterTabs getClusterTabs() {
        return clusterTabs;
    }

    public DialogService getDialogService() {
        return context.getDialogService();
    }
}
