/*
 * Horizontal header row that keeps an always-on-top toggle, selected by default, after its
 * content. setContent replaces whatever was shown with the given node, set to take all spare
 * width, followed by a separator and the same toggle instance.
 */
package com.brabevex.common.javafx.gui;

import com.brabevex.common.javafx.gui.controls.helpers.ToolbarButtons;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Separator;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import lombok.Getter;

public class CtDialogStageHeaderBox extends HBox {
    @Getter
    private final ToggleButton alwaysOnTopToggleButton = ToolbarButtons.alwaysOnTopButton();

    public CtDialogStageHeaderBox() {
        super(10);
        this.alwaysOnTopToggleButton.setSelected(true);
        this.alwaysOnTopToggleButton.setAlignment(Pos.TOP_RIGHT);
        super.getChildren().add(this.alwaysOnTopToggleButton);
    }

    public void setContent(Node contentNode) {
        // Clearing also removes the toggle, so adding it back afterwards keeps exactly one copy in
        // the row.
        super.getChildren().clear();
        HBox.setHgrow(contentNode, Priority.ALWAYS);
        super.getChildren().add(contentNode);
        super.getChildren().add(new Separator());
        super.getChildren().add(alwaysOnTopToggleButton);
    }
}
