/*
 * Checks whether a node is in a scene, and runs an action each time it is attached to one.
 */
package com.brabevex.common.javafx.gui.controls.helpers;

import javafx.scene.Parent;

public final class SceneListeners {
    public static boolean hasScene(final Parent node) {
        return node.sceneProperty().get() != null;
    }

    /**
     * Runs on every change to a non-null scene, but not for a scene already present at
     * registration; use hasScene for that case.
     */
    public static void onSceneAttached(final Parent node, final Runnable action) {
        node.sceneProperty().addListener((observable, oldScene, newScene) -> {
            if (newScene != null) {
                action.run();
            }
        });
    }
}
