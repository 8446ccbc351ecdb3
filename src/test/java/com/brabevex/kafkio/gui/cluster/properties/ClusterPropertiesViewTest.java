/*
 * Exercises the cluster properties dialog directly, without showing it. It checks when the Save
 * button is enabled as the name and bootstrap fields change, and what the result converter returns
 * for Save and Cancel. The AppContext is built once for the class after DialogService and
 * WindowHelper are registered with the Injector. Each test constructs its own dialog, either from
 * the context alone or around an existing ClusterContext for editing. Fields are found by CSS id
 * inside the first tab's scrolled content, and the Save button type by its OK_DONE data, not its
 * label.
 */
package com.brabevex.kafkio.gui.cluster.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.airhacks.afterburner.injection.Injector;
import com.brabevex.common.javafx.gui.DialogService;
import com.brabevex.common.javafx.gui.controls.InfoTextField;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.AppDialogService;
import com.brabevex.kafkio.gui.GuiInitializer;
import com.brabevex.kafkio.gui.WindowHelper;
import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.brabevex.kafkio.model.cluster.ClusterProperties;

import ct.security.KeyStoreType;
import ct.system.DesktopLauncher;

import java.util.ArrayList;

import javafx.scene.Node;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TabPane;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import testsupport.Fx;

/**
 * The cluster properties dialog under the JavaFX toolkit: its validation and what Save yields.
 */
class ClusterPropertiesViewTest {

    /**
     * Built once in startToolkit and shared by every dialog the tests create.
     */
    private static AppContext context;

    @BeforeAll
    static void startToolkit() throws Exception {
        Fx.start();
        Fx.call(() -> {
            new GuiInitializer();
            Stage stage = new Stage();
            Injector.setModelOrService(DialogService.class,
                    new AppDialogService(stage, Injector.instantiateModelOrService(DesktopLauncher.class), null));
            Injector.setModelOrService(WindowHelper.class, new WindowHelper(stage));
            context = Injector.instantiateModelOrService(AppContext.class);
            return null;
        });
    }

    @AfterAll
    static void forgetServices() {
        Injector.forgetAll();
    }

    @Test
    void saveNeedsANameAndABootstrapList() throws Exception {
        Fx.call(() -> {
            ClusterPropertiesView dialog = new ClusterPropertiesView(context);
            Node save = dialog.getDialogPane().lookupButton(saveType(dialog));
            InfoTextField name = field(dialog, "#name");
            InfoTextField bootstrap = field(dialog, "#bootStrapServers");
            // A new dialog has no name and no bootstrap list, so Save starts disabled.
            assertTrue(save.isDisable());

            name.setText("conn-cluster");
            // A name alone is not enough; Save stays disabled until the bootstrap list is filled
            // too.
            assertTrue(save.isDisable());
            bootstrap.setText("localhost:9092");
            assertFalse(save.isDisable());
            // A name made only of spaces counts as missing and disables Save again.
            name.setText("   ");
            assertTrue(save.isDisable());
            name.setText("conn-cluster");

            // Called with the Save type, the converter of a new dialog builds a ClusterContext
            // from the field values. With Cancel it returns null.
            ClusterContext result = dialog.getResultConverter().call(saveType(dialog));
            assertEquals("conn-cluster", result.getClusterProperties().getName());
            assertEquals("localhost:9092", result.getClusterProperties().getBootstrapServers());
            assertNull(dialog.getResultConverter().call(ButtonType.CANCEL));
            return null;
        });
    }

    @Test
    void savedStoreTypesLoadBackAsSaved() throws Exception {
        ClusterProperties properties = new ClusterProperties();
        properties.setName("conn-stores");
        properties.setBootstrapServers("localhost:9092");
        // The truststore and keystore types are set on both security blocks, including the
        // non-default PEM, to check that loading them into the dialog does not overwrite them.
        properties.getSecurity().setTruststoreKeyType(KeyStoreType.PKCS12);
        properties.getConfluentSchemaRegistrySecurity().setTruststoreKeyType(KeyStoreType.PEM);
        properties.getConfluentSchemaRegistrySecurity().setKeystoreKeyType(KeyStoreType.PKCS12);
        ClusterContext cluster = new ClusterContext(properties);

        Fx.call(() -> {
            ClusterPropertiesView dialog = new ClusterPropertiesView(cluster, context);
            // In edit mode, Save returns the very ClusterContext the dialog was opened with, not a
            // copy.
            assertSame(cluster, dialog.getResultConverter().call(saveType(dialog)));
            return null;
        });

        // After loading and saving, all three store types read back unchanged from the same
        // properties object.
        assertEquals(KeyStoreType.PKCS12, properties.getSecurity().getTruststoreKeyType());
        assertEquals(KeyStoreType.PEM, properties.getConfluentSchemaRegistrySecurity().getTruststoreKeyType());
        assertEquals(KeyStoreType.PKCS12, properties.getConfluentSchemaRegistrySecurity().getKeystoreKeyType());
    }

    @Test
    void clusterWithEmptyConnectAndKsqlDbListsOpens() throws Exception {
        ClusterProperties properties = new ClusterProperties();
        properties.setName("conn-empty-lists");
        properties.setBootstrapServers("localhost:9092");
        // Empty security lists for Connect and ksqlDB are the edge case. The dialog must still
        // open and Save must return the same instance.
        properties.getConnect().setSecurities(new ArrayList<>());
        properties.getKsqlDb().setSecurities(new ArrayList<>());
        ClusterContext cluster = new ClusterContext(properties);

        Fx.call(() -> {
            ClusterPropertiesView dialog = new ClusterPropertiesView(cluster, context);
            assertSame(cluster, dialog.getResultConverter().call(saveType(dialog)));
            return null;
        });
    }

    /**
     * Finds the Save button type by its OK_DONE button data. orElseThrow fails the test if the
     * dialog has no such button.
     */
    private static ButtonType saveType(ClusterPropertiesView dialog) {
        return dialog.getDialogPane().getButtonTypes().stream()
                .filter(type -> type.getButtonData() == ButtonBar.ButtonData.OK_DONE)
                .findFirst()
                .orElseThrow();
    }

    /**
     * Assumes the dialog content is a TabPane whose first tab holds a ScrollPane. lookup searches
     * that content by CSS id and yields null if nothing matches; the cast fails if another node
     * type has the id.
     */
    private static InfoTextField field(ClusterPropertiesView dialog, String id) {
        TabPane tabs = (TabPane) dialog.getDialogPane().getContent();
        Node general = ((ScrollPane) tabs.getTabs().getFirst().getContent()).getContent();
        return (InfoTextField) general.lookup(id);
    }

}
