/*
 * Creates, shows and tracks secondary stages for the main window. Every stage is a
 * CloseLinkedStage tied to the factory's owner stage, shares its stylesheets and icons, and sits
 * in openStages while open; the close-request handler and the showing listener both remove it.
 * createDialogStage reads everything from a DialogStageSpec, wires its close button and
 * always-on-top property after the stage is shown, then focuses the spec's focus node.
 * bringToFront restores and raises a stage, then shakes it for half a second.
 */
package com.brabevex.common.javafx.gui;

import com.brabevex.common.javafx.gui.controls.helpers.ToolbarButtons;
import com.brabevex.kafkio.gui.util.BaseDialog;

import app.buildinfo.Version;
import app.devtool.DevNodeInfoTool;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.StringExpression;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.layout.Region;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;
import javafx.stage.WindowEvent;
import javafx.util.Duration;
import javafx.util.Subscription;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@RequiredArgsConstructor()
@Slf4j
public class DialogStageFactory {
    /**
     * Added to every stage this factory creates.
     */
    private final List<Image> icons;
    /**
     * Each created stage closes with this stage, and its scene's stylesheets stay bound to this
     * stage's scene, so owner must already have a scene.
     */
    private final Stage owner;
    /**
     * Stages in the order they were shown; removal goes through closeStage, and removing a stage
     * that is already gone does nothing.
     */
    @Getter
    private List<Stage> openStages = new ArrayList<>();

    /**
     * A null stage is logged and ignored; an iconified stage is restored before being raised.
     */
    public static void bringToFront(Stage stage) {
        if (stage == null) {
            log.warn("stage is null, cannot bring to front");
            return;
        }

        if (stage.isIconified()) {
            stage.setIconified(false);
        }

        stage.toFront();
        // Shake the stage horizontally, then restore its original position

        var originalX = stage.getX();
        var originalY = stage.getY();

        var timeline = new Timeline();
        var shaking = 10;
        // Ten key frames 50 ms apart alternate the offset: frame i at 50*i ms moves the stage to
        // originalX + 10 for even i and originalX - 10 for odd i, and the frame at 500 ms puts it
        // back at originalX.
        for (var i = 0; i < 10; i++) {
            // Copied into a final local because the lambda cannot capture shaking, which changes
            // on each pass.
            final var offset = shaking;
            KeyFrame frame = new KeyFrame(Duration.millis(50 * i),
                    e -> {
                        stage.setX(originalX + offset);
                    });

            shaking *= -1;
            timeline.getKeyFrames().add(frame);
        }

        KeyFrame finalFrame = new KeyFrame(Duration.millis(500),
                e -> {
                    stage.setX(originalX);
                });

        timeline.getKeyFrames().add(finalFrame);
        timeline.setOnFinished(e -> {
            stage.toFront();
        });

        timeline.play();
    }

    /**
     * Finds the dialog's window through its pane's scene and shakes it only if that window is a
     * Stage; a null dialog, pane or scene does nothing.
     */
    public static void bringToFront(BaseDialog dialog) {
        if (dialog != null && dialog.getDialogPane() != null && dialog.getDialogPane().getScene() != null) {
            var window = dialog.getDialogPane().getScene().getWindow();
            if (window instanceof Stage) {
                bringToFront((Stage) window);
            }
        }
    }

    /**
     * Alias of createDialogStage; the returned stage is already showing.
     */
    public final CloseLinkedStage show(final DialogStageSpec spec) {
        return createDialogStage(spec);
    }

    public final CloseLinkedStage createDialogStage(final DialogStageSpec spec) {
        // owner() must be non-null; its result goes through ToolbarButtons.windowOf as the window
        // argument, while the stage itself is always tied to the factory's owner stage.
        var win = spec.owner();
        if (win == null) {
            throw new IllegalStateException("CtDialogStage owner is null");
        }

        // Scene size comes from the content node's preferred size; a node whose preferred size is
        // unset reports -1, which createStageInWindow replaces with 920 x 650.
        final var stage = createStageInWindow(spec.getTitle(), ToolbarButtons.windowOf(win),
                spec.getContentNode(), spec.getModality(), spec.getStageStyle(),
                spec.getContentNode().getPrefWidth(), spec.getContentNode().getPrefHeight());

        // Added after the scene is built and removed again by clearPopupStyles when the stage
        // closes.
        spec.getContentNode().getStyleClass().addAll("dialog-stage", "dialog-pane");
        showStage(stage);

        if (spec.getCloseButton() != null) {
            // An event filter, so the stage closes even if a handler on the button consumes the
            // action.
            spec.getCloseButton().addEventFilter(ActionEvent.ACTION, e -> {
                closeStage(stage);
            });
        }

        if (spec.getAlwaysOnTopBinding() != null) {
            // subscribe calls stage::setAlwaysOnTop at once with the current value and again on
            // every change.
            spec.getAlwaysOnTopBinding().subscribe(stage::setAlwaysOnTop);
        }

        // Requested after show, when the node belongs to a showing window; by default the spec's
        // focus node is its close button.
        final var focusNode = spec.getFocusNode();
        if (focusNode != null) {
            focusNode.requestFocus();
        }

        return stage;
    }

    /**
     * Reached from the close button filter, the close-request handler and the showing listener, so
     * one close can arrive here more than once; the list removal copes with the stage already
     * being gone.
     */
    private void closeStage(Stage stage) {
        stage.close();
        openStages.remove(stage);
    }

    /**
     * Like createDialogStage but with explicit parameters and a null window, so initOwner is never
     * called and the stage keeps default placement.
     */
    public final CloseLinkedStage createStage(final StringExpression title, final Region contentNode,
                                              final Modality modality, final StageStyle style, final double prefWidth, final double prefHeight) {

        var stage = createStageInWindow(title, null, contentNode, modality, style, prefWidth, prefHeight);

        showStage(stage);
        return stage;
    }

    /**
     * The stage joins openStages only after show returns.
     */
    private CloseLinkedStage showStage(CloseLinkedStage stage) {
        stage.show();
        openStages.add(stage);
        return stage;
    }

    /**
     * Builds the stage without showing it; callers show it through showStage.
     */
    public final CloseLinkedStage createStageInWindow(final StringExpression title, final Window win,
                                                      final Region contentNode, final Modality modality, final StageStyle style, double prefWidth, double prefHeight) {
        // Tied to the factory's owner rather than to win, so it closes when the main stage closes,
        // whichever window it was opened from.
        final var stage = new CloseLinkedStage(owner);

        if (prefWidth <= 0) {
            prefWidth = 920D;
        }

        if (prefHeight <= 0) {
            prefHeight = 650D;
        }

        // Minimum size applies whatever preferred size was passed.
        stage.setMinHeight(260D); // sanity
        stage.setMinWidth(360D);

        final Region root;
        // For EXTENDED a header bar whose title label follows the stage title is placed above the
        // content; createHeaderBar sets the EXTENDED style itself, so initStyle is called only in
        // the other branch.
        if (style.equals(StageStyle.EXTENDED)) {
            // we need to change the scene
            var titleLabel = new Label();
            titleLabel.getStyleClass().add("header-bar-title");
            titleLabel.textProperty().bind(stage.titleProperty());
            final var headerBar = HeaderBarUtil.createHeaderBar(stage, "kafkioIcon16", new SimpleObjectProperty<>(titleLabel));
            root = HeaderBarUtil.wrapWithHeaderBar(headerBar, contentNode);
        } else {
            stage.initStyle(style);
            root = contentNode;
        }

        // Scene size is the adjusted preferred size, e.g. prefWidth 0 and prefHeight 400 give a
        // 920 x 400 scene.
        final var scene = new Scene(root, prefWidth, prefHeight);
        contentNode.getStyleClass().add("popup-stage");
        if (Version.isDevBuild()) {
            new DevNodeInfoTool(root);
        }
        // The scene's stylesheet list follows the owner's, including later additions and removals.
        Bindings.bindContent(scene.getStylesheets(), owner.getScene().getStylesheets());
        stage.setScene(scene);
        if (title != null) {
            stage.titleProperty().bind(title);
        }
        stage.initModality(modality);
        stage.getIcons().addAll(icons);
        // initOwner runs only for WINDOW_MODAL, where the owner window is what the modality
        // blocks; any modality still places the stage 50 px right of and below win.
        if (win != null) {
            if (Modality.WINDOW_MODAL.equals(modality)) {
                stage.initOwner(win);
            }
            stage.setX(win.getX() + 50.0D);
            stage.setY(win.getY() + 50.0D);
        }
        // The handler removes itself when it runs, and a lambda cannot refer to itself, so it
        // reads itself back from this AtomicReference.
        var closeHandlerRef = new AtomicReference<EventHandler<WindowEvent>>();
        EventHandler<WindowEvent> closeHandler = e -> {
            clearPopupStyles(contentNode);
            stage.removeEventHandler(WindowEvent.WINDOW_CLOSE_REQUEST, closeHandlerRef.get());
            closeStage(stage);
        };
        closeHandlerRef.set(closeHandler);
        stage.addEventHandler(WindowEvent.WINDOW_CLOSE_REQUEST, closeHandler);

        // subscribe calls the listener at once with false because the stage is not shown yet;
        // subscriptionRef is still null then, so that first call does not close the stage, and
        // later calls can unsubscribe through the stored reference.
        var subscriptionRef = new AtomicReference<Subscription>();
        subscriptionRef.set(stage.showingProperty().subscribe(showing -> {
            if (!showing && subscriptionRef.get() != null) {
                clearPopupStyles(contentNode);
                subscriptionRef.get().unsubscribe();
                closeStage(stage);
            }
        }));
        return stage;
    }

    public String getDefaultTitle() {
        return "unspecified";
    }

    /**
     * Removes every class added by createDialogStage and createStageInWindow, so the content node
     * carries none of them after its stage closes.
     */
    private static void clearPopupStyles(Region contentRoot) {
        contentRoot.getStyleClass().removeAll("popup-stage", "dialog-stage", "dialog-pane");
    }
}
