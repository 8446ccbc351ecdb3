/*
 * Builds JavaFX HeaderBars for EXTENDED-style stages and dialogs: an icon on the left, an optional
 * center node that by default becomes a drag area for the window, and system padding on both
 * sides. buildHeaderBar does the work for both entry points; createHeaderBar sets the stage style
 * before building, and installHeaderBar sets the dialog style after attaching the bar. A
 * background listener keeps the scene fill equal to the header bar's background fill.
 */
package com.brabevex.common.javafx.gui;

import com.brabevex.common.javafx.gui.icon.IconResources;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HeaderBar;
import javafx.scene.layout.HeaderDragType;
import javafx.scene.layout.Region;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public final class HeaderBarUtil {

    /**
     * The content is moved into the center of a new BorderPane with the header bar on top.
     */
    public static BorderPane wrapWithHeaderBar(HeaderBar headerBar, Region contentPane) {
        final var borderPane = new BorderPane();
        borderPane.setCenter(contentPane);
        borderPane.setTop(headerBar);
        return borderPane;
    }

    /**
     * Create a header bar that is displayed on top of the stage
     *
     * @param iconUrlJavaResource  The url of the icon to be displayed
     * @param centerContentNodePtr a pointer for the center node
     */
    public static HeaderBar createHeaderBar(Stage stage, String iconUrlJavaResource, SimpleObjectProperty<Node> centerContentNodePtr) {
        // initStyle throws once the stage has been shown, so this must be called on a stage that
        // is not yet visible.
        stage.initStyle(StageStyle.EXTENDED);

        return buildHeaderBar(stage.sceneProperty(), iconUrlJavaResource, centerContentNodePtr);
    }

    private static HeaderBar buildHeaderBar(ReadOnlyObjectProperty<Scene> sceneProperty, String iconUrlJavaResource, ObjectProperty<Node> centerContentNodePtr) {
        final var headerBar = new HeaderBar();
        /*
         * Keep the scene fill in sync with the header bar background.
         */
        headerBar.backgroundProperty().subscribe(() -> {
            // Runs whenever the background changes, for example once CSS styles the bar; a null
            // background or fill list is skipped.
            if (headerBar.getBackground() == null) {
                return;
            }
            final var fills = headerBar.getBackground().getFills();
            if (fills == null) {
                return;
            }

            // Each fill is applied in turn, so with several fills the last non-null paint wins; if
            // no scene is attached yet nothing is applied until the background changes again.
            for (final var fill : fills) {
                final var paint = fill.getFill();
                final var scene = sceneProperty.get();
                if (scene != null && paint != null && !scene.getFill().equals(paint)) {
                    scene.setFill(paint);
                }
            }
        });

        // The icon name is turned into a URL by IconResources.resourceUrl, and the image is loaded
        // from that URL's string form.
        final var trayImages = IconResources.resourceUrl(iconUrlJavaResource);

        final var image = new Image(trayImages.toString());
        headerBar.getStyleClass().add("header-bar");

        if (centerContentNodePtr != null) {
            // Runs at once for the current node and again on each change; a null node skips only
            // the drag-type and binding steps, while an existing binding still passes null to the
            // center.
            centerContentNodePtr.subscribe(centerContentNode -> {
                if (centerContentNode == null) {
                    //Do nothing
                    return;
                }

                // A node property HeaderBarUtil_SelfSetDragType that is present and not "false"
                // keeps the drag type the node set for itself; otherwise the whole subtree becomes
                // a drag area.
                if (centerContentNode.getProperties().get("HeaderBarUtil_SelfSetDragType") == null
                        || centerContentNode.getProperties().get("HeaderBarUtil_SelfSetDragType").toString().equals("false")) {
                    //If dragType is not set by yourself, then set it here
                    HeaderBar.setDragType(centerContentNode, HeaderDragType.DRAGGABLE_SUBTREE);
                }
                // Binding rather than setting makes the header center follow later values of the
                // pointer too.
                headerBar.centerProperty().unbind();
                headerBar.centerProperty().bind(centerContentNodePtr);
            });
        }

        // Mouse-transparent so presses on the icon reach the header bar.
        final var icon = new ImageView(image);
        icon.setMouseTransparent(true);

        HeaderBar.setMargin(icon, new Insets(5, 5, 5, 12));
        headerBar.setLeft(icon);
        headerBar.setLeftSystemPadding(true);
        headerBar.setRightSystemPadding(true);
        return headerBar;
    }

    /**
     * @param iconUrlJavaResource url of the icon to be displayed
     */
    public static <T> void installHeaderBar(Dialog<T> dialog, String iconUrlJavaResource) {
        // Does nothing if the dialog pane already has a header bar, so repeated calls install one
        // bar. The title label is created only if the dialog has a title at call time and is not
        // bound to it, so a later title change does not show; without a title the center stays
        // empty.
        if (dialog.getDialogPane().getHeaderBar() == null) {
            SimpleObjectProperty<Node> dialogTitle = null;
            if (dialog.getTitle() != null) {
                final var label = new Label(dialog.getTitle());
                label.getStyleClass().add("header-bar-title");
                dialogTitle = new SimpleObjectProperty<>(label);
            }
            final var headerBar = buildHeaderBar(dialog.getDialogPane().sceneProperty(), iconUrlJavaResource, dialogTitle);
            dialog.getDialogPane().setHeaderBar(headerBar);
            // Set after the bar is attached; like any initStyle, it has to happen before the
            // dialog is shown.
            dialog.initStyle(StageStyle.EXTENDED);
        }
    }
}
