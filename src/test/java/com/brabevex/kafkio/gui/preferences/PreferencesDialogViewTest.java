/*
 * Builds the main frame and the preferences dialog on the JavaFX thread with user.home in a
 * temporary folder. It then reads the dialog's tab list before and after text is typed into its
 * search field. The tab names are collected inside the FX call and compared outside it.
 */
package com.brabevex.kafkio.gui.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.airhacks.afterburner.injection.Injector;
import com.brabevex.common.javafx.gui.DialogService;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.AppDialogService;
import com.brabevex.kafkio.gui.GuiInitializer;
import com.brabevex.kafkio.gui.KafkIoFrame;
import com.brabevex.kafkio.gui.WindowHelper;

import ct.system.DesktopLauncher;

import java.nio.file.Path;
import java.util.List;

import javafx.scene.control.ListView;
import javafx.scene.control.MenuBar;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testsupport.Fx;

/**
 * The preferences dialog of the Tools menu under the JavaFX toolkit: its four tabs built from
 * their FXML, and the search that narrows them.
 */
class PreferencesDialogViewTest {

    @TempDir
    Path home;
    /**
     * Set only after the assumption passes, so tearDown restores user.home only when the test
     * changed it.
     */
    private String originalHome;

    @AfterEach
    void tearDown() {
        if (originalHome != null) {
            System.setProperty("user.home", originalHome);
        }
        Injector.forgetAll();
    }

    @Test
    @SuppressWarnings("unchecked")
    void toolsMenuDialogHoldsEveryTabAndSearchNarrowsThem() throws Exception {
        // Skipped when XDG_DATA_HOME is set, since only user.home is redirected.
        assumeTrue(System.getenv("XDG_DATA_HOME") == null);
        originalHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        Fx.start();

        List<List<String>> names = Fx.call(() -> {
            // Clears instances left by earlier tests before the GUI services are registered again.
            Injector.forgetAll();
            new GuiInitializer();
            Stage stage = new Stage();
            Injector.setModelOrService(DialogService.class,
                    new AppDialogService(stage, Injector.instantiateModelOrService(DesktopLauncher.class), null));
            Injector.setModelOrService(WindowHelper.class, new WindowHelper(stage));
            AppContext context = Injector.instantiateModelOrService(AppContext.class);
            KafkIoFrame frame = new KafkIoFrame(stage, context, context.getFileManager());
            frame.init();
            MenuBar menuBar = (MenuBar) frame.getTop();
            // The third menu of the bar, taken by position, must hold an enabled Preferences item.
            assertFalse(menuBar.getMenus().get(2).getItems().stream()
                    .filter(item -> "Preferences".equals(item.getText())).findFirst().orElseThrow().isDisable());

            PreferencesDialogView dialog = new PreferencesDialogView(frame);
            // Controls are found by their FXML ids within the dialog pane.
            ListView<PreferenceTab> tabs = (ListView<PreferenceTab>) dialog.getDialogPane().lookup("#preferencesTabList");
            TextField search = (TextField) dialog.getDialogPane().lookup("#preferencesSearchField");
            List<String> all = tabs.getItems().stream().map(PreferenceTab::getTabName).toList();
            // "Proxy" is not a tab name, yet the Network tab remains, so the search matches more
            // than the tab names.
            search.setText("Proxy");
            List<String> found = tabs.getItems().stream().map(PreferenceTab::getTabName).toList();
            return List.of(all, found);
        });
        assertEquals(List.of("General", "Network", "Kafka", "Kerberos"), names.get(0));
        assertEquals(List.of("Network"), names.get(1));
    }
}
