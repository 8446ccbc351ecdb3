package com.brabevex.common.javafx.gui.controls.helpers;

import com.brabevex.common.javafx.gui.ClipboardUtil;
import com.brabevex.common.javafx.logic.l10n.Localizer;

import java.util.function.BooleanSupplier;

import javafx.animation.PauseTransition;
import javafx.geometry.Bounds;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseButton;
import javafx.util.Duration;

import lombok.experimental.UtilityClass;

/**
 * Utility to set a copy-on-click tooltip for labels with variable text.
 *
 * Controls may disable copy via the supplied predicate. The helper does not modify the
 * node's managed/visible properties.
 */
@UtilityClass
public final class CopyHelper {

    private static final Duration copiedDuration = Duration.millis(600);

    /**
     * Node-property key for the last "copied" tooltip, so a fast second click hides the previous
     * one.
     */
    private static final String copiedTooltipKey = CopyHelper.class.getName() + ".copiedTooltip";

    /**
     * Installs a standard copy tooltip ("Click to copy %0") on a node.
     *
     * @param node target node (must be non-null)
     * @param baseTooltipText base text inserted into the tooltips
     * @param isEnabledCopy supplier deciding whether click currently triggers copy
     */
    public static void installCopyTooltip(Node node, String baseTooltipText, BooleanSupplier isEnabledCopy) {
        // Copy tooltip
        final Tooltip copyTooltip = new Tooltip(Localizer.translate("Click to copy %0", baseTooltipText));
        node.setCursor(Cursor.HAND);
        Tooltip.install(node, copyTooltip);
        // Replaces any onMouseClicked handler already set on the node.
        node.setOnMouseClicked(event -> {
            if (event.getButton() == MouseButton.PRIMARY && isEnabledCopy.getAsBoolean()) {
                copyTooltip.hide();
                double x = event.getScreenX();
                Bounds sceneBounds = node.localToScreen(node.getBoundsInLocal());
                // localToScreen yields null when the node is not in a shown window; then nothing
                // is displayed.
                if(sceneBounds != null ) {
                    if (node.getProperties().get(copiedTooltipKey) instanceof Tooltip tt) tt.hide();
                    final Tooltip tooltip = new Tooltip(Localizer.translate("Copied %0", baseTooltipText));
                    tooltip.getStyleClass().add("copied-tooltip");
                    node.getProperties().put(copiedTooltipKey, tooltip);
                    // Shown 4 px below the node at the click x. It is then shifted by half its
                    // width, which is known only after showing, to center on the click.
                    tooltip.show(node, x, sceneBounds.getMaxY() + 4);
                    tooltip.setAnchorX(x - (tooltip.getWidth() / 2));
                    // The tooltip hides itself after 600 ms.
                    PauseTransition pause = new PauseTransition(copiedDuration);
                    pause.setOnFinished(e -> tooltip.hide());
                    pause.play();
                }
            }
        });
    }

    /**
     * Returns false for null, empty or whitespace-only text without touching the clipboard.
     */
    public static boolean copyText(String text) {
        if(text == null || text.isBlank())
            return false;
        ClipboardUtil.copyToClipboard(text);
        return true;
    }
}
