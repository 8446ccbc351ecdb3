package com.brabevex.kafkio.gui.common;

import com.google.common.base.Strings;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

/**
 * A component that consists of a label and an optional note below it. The text and note lines are
 * changeable at any time. Each line is only shown once it has been given non-empty text, either at
 * creation time or via the respective setters.
 */
public class LabelAndNote extends VBox {

    private final StringProperty text = new SimpleStringProperty(this, "text", "");

    private final StringProperty note = new SimpleStringProperty(this, "note", "");

    private final Label textLabel = new Label("");

    private final Label noteLabel = new Label("");

    /**
     * this() runs first so the subscriptions exist before the setters fire.
     */
    public LabelAndNote(String text) {
        this();
        setText(text);
    }

    public LabelAndNote(String text, String note) {
        this();
        setText(text);
        setNote(note);
    }

    public LabelAndNote() {
        noteLabel.setWrapText(true);
        noteLabel.getStyleClass().add("sub-note");

        setSpacing(2);

        //bindings
        note.subscribe(nString -> {
            if (!Strings.isNullOrEmpty(nString)) {
                noteLabel.setText(nString);
                //add the note, first remove it to ensure the correct order
                getChildren().remove(noteLabel);
                getChildren().add(noteLabel);
            }
        });

        text.subscribe(nString -> {
            if (!Strings.isNullOrEmpty(nString)) {
                textLabel.setText(nString);
                //add the text label on top, first remove it to ensure the correct order
                getChildren().remove(textLabel);
                // Index 0 keeps the text above the note, whichever of them is set first.
                getChildren().add(0, textLabel);
            }
        });

    }

    public StringProperty noteProperty() {
        return note;
    }

    public String getNote() {
        return note.get();
    }

    public void setNote(String note) {
        this.note.set(note);
    }

    public StringProperty textProperty() {
        return text;
    }

    public String getText() {
        return text.get();
    }

    public void setText(String text) {
        this.text.set(text);
    }

}
