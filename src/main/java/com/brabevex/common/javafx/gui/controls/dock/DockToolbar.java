/*
 * Toggles a panel between docked and floating, showing only an undock button while docked, and a
 * redock button plus an always-on-top toggle while floating. Undocking asks the undock supplier
 * for content and opens it in a non-modal stage from the factory. Redocking, by button or by
 * closing that stage, closes the stage, runs the redock action and marks the toolbar docked again.
 * The docked property drives which buttons the toolbar shows, and the undock supplier should be
 * set before the user clicks undock.
 */
package com.brabevex.common.javafx.gui.controls.dock;

import com.brabevex.common.javafx.gui.DialogStageFactory;
import com.brabevex.common.javafx.gui.controls.helpers.ToolbarButtons;
import com.brabevex.common.javafx.gui.icon.IconSet;

import java.util.function.Supplier;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.StringExpression;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.Button;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToolBar;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Region;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import lombok.Setter;

/**
 * The main dock bar with re-dock and float buttons
 */
public class DockToolbar extends ToolBar {

    /**
     * Used only when undocking, to build the floating window.
     */
    private final DialogStageFactory stageFactory;

    /** The button used to redock a floating window */
    private final Button redock;
    /** The button used to undock the window */
    private final Button initialize;

    /**
     * Its selection is applied to the floating stage when that stage is created and again on every
     * toggle.
     */
    private final ToggleButton alwaysOnTopToggle;

    /** Is the window currently docked? */
    private final BooleanProperty docked = new SimpleBooleanProperty(true);

    /** Floating resizable and movable stage (in case the user un-docked) */
    private Stage floatingStage;
    /** Action to create a region, that shall be un-docked */
    private Supplier<Region> undockAction;
    /** Action to run on re-dock */
    @Setter
    private Runnable redockAction;

    /**
     * The location only chooses the redock icon; the title expression is handed to the floating
     * stage.
     */
    public DockToolbar(final DialogStageFactory stageFactory, final DockLocation location, final StringExpression title) {
        setId("dockToolBar");
        this.stageFactory = stageFactory;

        // A null location matches no branch, so the else branch throws IllegalArgumentException.
        if (DockLocation.BOTTOM.equals(location)) {
            redock = IconSet.DOCK_BOTTOM.createButton();
        } else if (DockLocation.TOP.equals(location)) {
            redock = IconSet.DOCK_TOP.createButton();
        } else if (DockLocation.LEFT.equals(location)) {
            redock = IconSet.DOCK_LEFT.createButton();
        } else if (DockLocation.RIGHT.equals(location)) {
            redock = IconSet.DOCK_RIGHT.createButton();
        } else {
            throw new IllegalArgumentException("Unknown dock location: " + location);
        }

        redock.setTooltip(new Tooltip("Re-dock window"));

        this.initialize = IconSet.UNDOCK.createButton();
        initialize.setTooltip(new Tooltip("Undock window"));

        redock.setOnAction(e -> redockWindow());

        this.alwaysOnTopToggle = ToolbarButtons.alwaysOnTopButton();
        // Starts selected, so a newly floated window is always-on-top unless the user turns it
        // off.
        alwaysOnTopToggle.setSelected(true);
        // The subscriber also runs right away with the current value, when no stage exists yet,
        // hence the null check.
        alwaysOnTopToggle.selectedProperty().subscribe((new_) -> {
                if (floatingStage != null) {
                    floatingStage.setAlwaysOnTop(new_);
                }
        });

        initialize.setOnAction(e -> {
            // The flag flips before the content is requested, so the buttons switch even when no
            // undock supplier is set.
            docked.set(false);

            if (undockAction != null) {
                final Region content = undockAction.get();
                // Any earlier stage is closed first so at most one floating window exists.
                if (floatingStage != null) {
                    floatingStage.close(); // Safety measure
                    floatingStage = null;
                }
                // The stage is sized from the content's preferred width and height, and
                // Modality.NONE leaves the main window usable.
                floatingStage = stageFactory.createStage(title, content,
                        Modality.NONE, StageStyle.EXTENDED,
                        content.getPrefWidth(),
                        content.getPrefHeight());
                floatingStage.setAlwaysOnTop(alwaysOnTopToggle.isSelected());
                // Closing the window from its own title bar takes the same path as the redock
                // button.
                floatingStage.setOnCloseRequest((closeEvent) -> redockWindow());
            }
        });

        // These anchors only take effect when the toolbar sits in an AnchorPane, pinning it to the
        // top-right corner.
        AnchorPane.setTopAnchor(this, 0D);
        AnchorPane.setRightAnchor(this, 0D);

        setUp();
    }

    private void updateItems() {
        if (!docked.get()) {
            getItems().setAll(redock, alwaysOnTopToggle);
        } else {
            getItems().setAll(initialize);
        }
    }

    /**
     * The steps run in this order: close the stage, let the redock action reattach the content,
     * then set docked, which swaps the buttons.
     */
    private void redockWindow() {
        if (floatingStage != null) {
            floatingStage.close();
            floatingStage = null;
        }

        if (redockAction != null) {
            redockAction.run();
        }

        docked.set(true);
    }

    private void setUp() {
        getStyleClass().add("tab-content-toolbar");

        updateItems();
        // The subscription fires only on later changes, so the explicit call above sets the
        // initial docked buttons.
        docked.subscribe(this::updateItems);
    }

    /**
     * Bind the toolbar's `disableProperty` to the negation of the given binding
     *
     * @param binding binding to (un-)disable buttons
     */
    public void setToolbarEnabledProperty(BooleanBinding binding) {
        // Unbind last binding if necessary
        if (disableProperty() != null) {
            // Drops any earlier binding so that only the latest binding controls the toolbar.
            disableProperty().unbind();
        }

        // The toolbar is disabled while the binding is false.
        disableProperty().bind(binding.not());
    }

    /**
     * The supplier is called on every undock click, so it should return content ready to be placed
     * in a new stage.
     */
    public void setUndockAction(Supplier<Region> undockAction) {
        this.undockAction = undockAction;
    }
}
