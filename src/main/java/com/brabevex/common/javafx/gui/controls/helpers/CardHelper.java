/*
 * Fills a caller-supplied Card with a header and a body, then returns that same instance. The
 * header is an InfoLabel that carries the title, optional info pop-over text and a size style
 * class. The body is a label that tracks an observable string. The public methods only pick the
 * positional style class and whether info text and a show-info flag are passed, and each one
 * delegates to cardWithTitle. Calling a method again on the same card replaces the header and body
 * but appends one more style class.
 */
package com.brabevex.common.javafx.gui.controls.helpers;

import atlantafx.base.controls.Card;

import com.brabevex.common.javafx.gui.controls.InfoFieldBase;
import com.brabevex.common.javafx.gui.controls.InfoLabel;

import javafx.beans.property.BooleanProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Label;
import javafx.scene.control.OverrunStyle;
import javafx.scene.control.Tooltip;
import javafx.scene.text.Text;

public final class CardHelper {
    public static Card rightmostCard(final Card card, final String rightText, final String size, final ObservableValue<String> value) {
        return cardWithTitle(card, rightText, size, null, null, value, "rightmost-card");
    }

    public static Card rightmostCardWithInfo(final Card card, final String rightText, final String infoText,
                                             final BooleanProperty abFieldField, final String size, final ObservableValue<String> value) {
        return cardWithTitle(card, rightText, size, infoText, abFieldField, value, "rightmost-card");
    }

    public static Card topRightmostCard(final Card card, final String rightText, final String size, final ObservableValue<String> value) {
        return cardWithTitle(card, rightText, size, null, null, value, "toprightmost-card");
    }

    public static Card bottomRightmostCardWithInfo(final Card card, final String rightText, final String infoText,
                                                   final BooleanProperty abField, final String size, final ObservableValue<String> value) {
        return cardWithTitle(card, rightText, size, infoText, abField, value, "bottomrightmost-card");
    }

    public static Card leftmostCard(final Card card, final String rightText, final String size, final ObservableValue<String> value) {
        return cardWithTitle(card, rightText, size, null, null, value, "leftmost-card");
    }

    public static Card topLeftmostCard(final Card card, final String rightText, final String size, final ObservableValue<String> value) {
        return cardWithTitle(card, rightText, size, null, null, value, "topleftmost-card");
    }

    public static Card bottomLeftmostCard(final Card card, final String rightText, final String size, final ObservableValue<String> value) {
        return cardWithTitle(card, rightText, size, null, null, value, "bottomleftmost-card");
    }

    public static Card plainCard(final Card card, final String rightText, final String size, final ObservableValue<String> value) {
        // A null style means the card gets no positional style class at all.
        return cardWithTitle(card, rightText, size, null, null, value, null);
    }

    public static Card leftmostCardWithInfo(final Card card, final String rightText, final String infoText,
                                            final BooleanProperty abField, final String size, final ObservableValue<String> value) {
        // Passes a null style, so this card gets no "leftmost-card" class, unlike leftmostCard.
        return cardWithTitle(card, rightText, size, infoText, abField, value, null);
    }

    /**
     * Chains the value through a Text node: the Label and the Tooltip both bind to that Text's
     * text, so they always show the same string. The label truncates with an ellipsis, while the
     * tooltip shows the full value. The value must not be null, because binding a property to null
     * throws.
     */
    private static Card cardWithTitle(final Card card, final String title, final String size, final String infoText,
                                      final BooleanProperty abField, final ObservableValue<String> value, final String style) {
        final InfoLabel header = new InfoLabel(title);
        // The variants without info pass null for both infoText and abField.
        header.setTextContentForInfoPopOver(infoText);
        header.addShowInfoBoolean(abField);
        // The size is added as a style class on the header only, not on the card.
        header.getStyleClass().add(size);
        card.setHeader(header);

        final Text versionNumber = new Text();
        versionNumber.textProperty().bind(value);
        final Label label = new Label();
        label.textProperty().bind(versionNumber.textProperty());
        label.setTextOverrun(OverrunStyle.ELLIPSIS);
        final Tooltip tooltip = new Tooltip();
        tooltip.textProperty().bind(versionNumber.textProperty());
        label.setTooltip(tooltip);

        card.setBody(label);

        if (style != null) {
            card.getStyleClass().add(style);
        }
        return card;
    }
}
