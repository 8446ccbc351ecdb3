/*
 * Description the stage factory reads to build a dialog stage: owner, content, modality, style and
 * title are abstract, while the always-on-top property and close button default to null, which the
 * factory skips, and focus defaults to the close button.
 */
package com.brabevex.common.javafx.gui;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.layout.Region;
import javafx.stage.Modality;
import javafx.stage.StageStyle;

public interface DialogStageSpec {
    Node owner();

    Region getContentNode();

    Modality getModality();

    StageStyle getStageStyle();

    StringProperty getTitle();

    default BooleanProperty getAlwaysOnTopBinding() {
        return null;
    }

    default ButtonBase getCloseButton() {
        return null;
    }

    default Node getFocusNode() {
        return getCloseButton();
    }

}
