/*
 * Builds the main window once for the whole class and checks its menu bar and the View menu's side
 * pane toggles. startToolkit registers a DialogService and a WindowHelper bound to one Stage with
 * the afterburner Injector, then instantiates AppContext, creates KafkIoFrame and calls init. The
 * tests read the frame's top node as the MenuBar and the first item of its center SplitPane as the
 * SidePane. Both tests share that one frame, so the toggle test must end with every section shown
 * again. forgetServices clears the Injector so later test classes can register their own services.
 */
package com.brabevex.kafkio.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.airhacks.afterburner.injection.Injector;
import com.brabevex.common.javafx.gui.DialogService;
import com.brabevex.kafkio.gui.sidepane.SidePane;
import com.brabevex.kafkio.gui.sidepane.SidePaneComponent;
import com.brabevex.kafkio.gui.sidepane.SidePaneItem;

import ct.system.DesktopLauncher;

import java.util.List;

import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SplitPane;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import testsupport.Fx;

/**
 * The main window's content under the JavaFX toolkit: its menus and the side pane toggles.
 */
class KafkIoFrameTest {

    /**
     * Shared by both tests; set once in startToolkit and never rebuilt, so state left by one test
     * is seen by the next.
     */
    private static KafkIoFrame frame;
    private static AppContext context;

    @BeforeAll
    static void startToolkit() throws Exception {
        Fx.start();

        Fx.call(() -> {
            new GuiInitializer();
            Stage stage = new Stage();
            // Both services are registered before AppContext is instantiated, so the Injector
            // hands out these stage-bound instances instead of making its own.
            Injector.setModelOrService(DialogService.class,
                    new AppDialogService(stage, Injector.instantiateModelOrService(DesktopLauncher.class), null));
            Injector.setModelOrService(WindowHelper.class, new WindowHelper(stage));
            context = Injector.instantiateModelOrService(AppContext.class);
            frame = new KafkIoFrame(stage, context, context.getFileManager());
            // init is what fills the frame. The tests then rely on its top being a MenuBar and its
            // center a SplitPane whose first item is the SidePane.
            frame.init();
            return null;
        });
    }

    @AfterAll
    static void forgetServices() {
        Injector.forgetAll();
    }

    @Test
    void menuBarHoldsTheMainMenus() throws Exception {
        MenuBar menuBar = (MenuBar) frame.getTop();

        // Menus are checked by text and by position; item() and the lookups below take a menu by
        // index, so 0 is File, 1 View, 2 Tools and 3 Help.
        assertEquals(List.of("File", "View", "Tools", "Help"), menuBar.getMenus().stream().map(Menu::getText).toList());
        // itemTexts drops items whose text is null, such as separators, so only named entries are
        // compared, in order.
        assertEquals(List.of("New Cluster...", "Edit Cluster...", "Open Console", "Open File", "Open Folder", "Open Logs Folder", "Open Latest Log",
                "Open Console in Logs Folder", "Exit"), itemTexts(menuBar.getMenus().get(0)));
        assertEquals(List.of("Side Pane", "Kafka Clusters", "Health Log"), itemTexts(menuBar.getMenus().get(1)));
        assertEquals(List.of("Network Tool", "JKS Converter", "Preferences"), itemTexts(menuBar.getMenus().get(2)));
        assertEquals(List.of("Help Pages", "Check for Updates", "Report Issue", "Error Console", "System Properties",
                "Show Splash", "About"), itemTexts(menuBar.getMenus().get(3)));

        assertFalse(item(menuBar, 2, "Network Tool").isDisable());
        assertFalse(item(menuBar, 2, "Preferences").isDisable());
        assertFalse(item(menuBar, 3, "Check for Updates").isDisable());
        assertFalse(item(menuBar, 3, "About").isDisable());
        assertFalse(item(menuBar, 0, "Open Logs Folder").isDisable());
    }

    @Test
    void viewMenuTogglesTheSidePaneSections() throws Exception {
        MenuBar menuBar = (MenuBar) frame.getTop();
        CheckMenuItem health = (CheckMenuItem) item(menuBar, 1, "Health Log");
        CheckMenuItem clusters = (CheckMenuItem) item(menuBar, 1, "Kafka Clusters");
        SidePane sidePane = (SidePane) ((SplitPane) frame.getCenter()).getItems().getFirst();

        // Initial state: both sections shown in configured order, with Health Log checked.
        assertEquals(List.of(SidePaneItem.KAFKA_CLUSTERS, SidePaneItem.HEALTH), sections(sidePane));
        assertTrue(health.isSelected());

        Fx.call(() -> {
            health.fire();
            return null;
        });
        assertEquals(List.of(SidePaneItem.KAFKA_CLUSTERS), sections(sidePane));
        assertFalse(health.isSelected());

        // hidden in the other order, shown again in the configured order
        Fx.call(() -> {
            // Trace: start with only KAFKA_CLUSTERS shown. Clusters off gives an empty list,
            // health on gives HEALTH, clusters on gives KAFKA_CLUSTERS then HEALTH. Clusters is
            // inserted before health although it was shown last.
            clusters.fire();
            health.fire();
            clusters.fire();
            return null;
        });
        assertEquals(List.of(SidePaneItem.KAFKA_CLUSTERS, SidePaneItem.HEALTH), sections(sidePane));
        assertTrue(health.isSelected());
        assertTrue(clusters.isSelected());
    }

    private static List<String> itemTexts(Menu menu) {
        // Items without text are filtered out here; the null check must come before any use of the
        // text.
        return menu.getItems().stream().map(MenuItem::getText).filter(text -> text != null).toList();
    }

    /**
     * Finds the first item with exactly this text in the menu at the given index. orElseThrow
     * fails the test with NoSuchElementException if the text is missing.
     */
    private static MenuItem item(MenuBar menuBar, int menu, String text) {
        return menuBar.getMenus().get(menu).getItems().stream()
                .filter(item -> text.equals(item.getText()))
                .findFirst()
                .orElseThrow();
    }

    private static List<SidePaneItem> sections(SidePane sidePane) {
        // Every SidePane child is cast to SidePaneComponent, so any other node type there would
        // fail with ClassCastException.
        return sidePane.getItems().stream().map(node -> ((SidePaneComponent) node).getItem()).toList();
    }

}
