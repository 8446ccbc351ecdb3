/*
 * Horizontal header row with 10-pixel spacing holding a single content node, replaced on each
 * setContent call and stretched across spare width.
 */
package com.brabevex.common.javafx.gui.alerts;

import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public class CtAlertHeaderBox extends HBox {
    public CtAlertHeaderBox() {
        super(10);
    }

    public void setContent(Node content) {
        super.getChildren().clear();
        HBox.setHgrow(content, Priority.ALWAYS);
        super.getChildren().add(content);
    }
}
