package com.brabevex.kafkio.gui;

import javafx.scene.layout.GridPane;

/**
 * Grid of option controls shown in a question dialog.
 */
public class OptionsNode extends GridPane {
}
