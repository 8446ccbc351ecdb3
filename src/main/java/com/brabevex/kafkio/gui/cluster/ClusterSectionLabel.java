/*
 * A styled Label that can act as a launcher: after setDuplication, a primary click builds a fresh
 * instance of a view class by reflection and shows it in a separate non-modal window titled after
 * the label and the cluster. Without setDuplication it is a plain label with the
 * cluster-section-label style class.
 */
package com.brabevex.kafkio.gui.cluster;

import com.brabevex.common.javafx.gui.DialogStageFactory;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import com.airhacks.afterburner.injection.Injector;

import javafx.beans.binding.Bindings;
import javafx.scene.Cursor;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.Region;
import javafx.stage.Modality;
import javafx.stage.StageStyle;

import lombok.extern.slf4j.Slf4j;

/**
 * The title of a cluster section. Clicking it opens another copy of the section for the same
 * cluster in a window of its own.
 */
@Slf4j
public class ClusterSectionLabel extends Label {

    public ClusterSectionLabel() {
        getStyleClass().add("cluster-section-label");
    }

    public ClusterSectionLabel(String text) {
        this();
        setText(text);
    }

    /**
     * Lets a click open a new view of the given class, made with the cluster as its constructor's
     * argument.
     */
    public void setDuplication(ClusterContext cluster, Class<?> viewClass) {
        setCursor(Cursor.HAND);
        setTooltip(new Tooltip(Localizer.translate("Open in a new window")));
        // Each click builds a new view, so several windows for the same section can be open at
        // once.
        setOnMouseClicked(event -> {
            if (event.getButton() != MouseButton.PRIMARY) {
                return;
            }
            try {
                // The class needs a public constructor taking just a ClusterContext and must be a
                // Region; otherwise the click only logs an error.
                Region view = (Region) viewClass.getConstructor(ClusterContext.class).newInstance(cluster);
                // Both title parts are read as plain strings at click time, joined with an em
                // dash, so the window title does not follow later changes to the label or the
                // cluster name.
                Injector.instantiateModelOrService(DialogStageFactory.class).createStage(
                        Bindings.concat(getText(), " \u2014 ", cluster.getClusterProperties().getName()),
                        view, Modality.NONE, StageStyle.DECORATED, -1, -1);
            } catch (ReflectiveOperationException | ClassCastException e) {
                log.error("Cannot open {} in a new window", viewClass.getSimpleName(), e);
            }
        });
    }
}
