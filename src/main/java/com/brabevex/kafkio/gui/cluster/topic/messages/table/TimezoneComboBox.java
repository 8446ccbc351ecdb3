/*
 * A narrow combo box of time zone options in which separator entries divide groups. The converter
 * and cell factory show a zone's label, while separators render as disabled thin lines with no
 * text. Two mechanisms keep separators from staying selected: a selection listener moves off a
 * selected separator in the direction the selection was travelling, and a key filter makes the up
 * and down arrows jump over an adjacent separator. Items are added through the add methods, and
 * the default list appends a separator after each pinned zone.
 */
package com.brabevex.kafkio.gui.cluster.topic.messages.table;

import java.util.Objects;

import com.brabevex.common.javafx.gui.controls.helpers.ComboBoxHelper;

import javafx.beans.value.ChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.Separator;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.util.StringConverter;

import lombok.Getter;

public class TimezoneComboBox extends ComboBox<TimezoneComboBox.TimezoneItem> {

    public TimezoneComboBox() {
        // Conversion works one way only: typed text is never parsed back into an item. Separators
        // and empty values show as empty text.
        setConverter(new StringConverter<TimezoneComboBox.TimezoneItem>() {
            @Override
            public final TimezoneComboBox.TimezoneItem fromString( String string) { return null; }


            @Override
            public final String toString(TimezoneComboBox.TimezoneItem opt) {
                if (opt == null)
                    return "";
                if (opt.isSeparator())
                    return "";
                return (opt.getTimezone()).getLabel();
            }
        });


        // Each branch sets the text, graphic, disabled flag and style, because cells are reused
        // and would otherwise keep a separator's look on a zone row.
        setCellFactory(listViewParameter -> new ListCell<>() {

            @Override
            protected final void updateItem(TimezoneComboBox.TimezoneItem item, boolean empty) {

                super.updateItem(item, empty);
                if (empty || item == null) {
                    setText(null);
                    setGraphic(null);
                    setDisable(false);
                    setStyle("");
                } else if (item.isSeparator()) {
                    setGraphic(new Separator());
                    setText(null);
                    setDisable(true);
                    setStyle("-fx-min-height: 6; -fx-max-height: 6;");
                } else {
                    setText(item.getTimezone().getLabel());
                    setGraphic(null);
                    setDisable(false);
                    setStyle("");
                }
            }
        });

        // A selected separator is skipped in the direction the selection moved
        getSelectionModel()
                .selectedItemProperty()
                .addListener((ChangeListener<TimezoneItem>) (observable, oldValue, newValue) -> {

                    TimezoneItem oldItem = oldValue;
                    TimezoneItem newItem = newValue;

                    if (newItem != null && newItem.isSeparator()) {
                        int newIndex = getSelectionModel().getSelectedIndex();
                        int oldIndex = getItems().indexOf(oldItem);
                        // Example: moving from index 2 onto a separator at 3 selects 4, and moving
                        // from 4 onto it selects 2. With no earlier selection, indexOf gives -1,
                        // so the selection moves forward.
                        int targetIndex = (newIndex > oldIndex) ? newIndex + 1 : newIndex - 1;

                        getSelectionModel().select(targetIndex);
                    }
                });


        setPrefWidth(120);
        setMaxWidth(120);
        setStyle("-fx-font-size: .75em;");

        // Arrow keys jump over separators
        addEventFilter(KeyEvent.KEY_PRESSED, event -> {

            int selectedIndex = getSelectionModel().getSelectedIndex();

            if (event.getCode() == KeyCode.UP) {

                if (selectedIndex > 0) {

                    // Only one separator is jumped. With a separator at index 1 and the selection
                    // at 2, UP selects 0, and the event is consumed so the default one-step move
                    // does not also run.
                    if (((TimezoneItem) getItems().get(selectedIndex - 1)).isSeparator()) {

                        getSelectionModel().select(selectedIndex - 2);
                        event.consume();
                    }
                }
            }
            else if (event.getCode() == KeyCode.DOWN) {

                // The bound check keeps the look-ahead inside the list. DOWN from the row just
                // above a separator lands two rows further down.
                if (selectedIndex < getItems().size() - 1 && ((TimezoneItem) getItems().get(selectedIndex + 1)).isSeparator()) {

                    getSelectionModel().select(selectedIndex + 2);
                    event.consume();
                }
            }
        });

        ComboBoxHelper.of(this).autoSelect();
    }

    public void addSupportedTimezone(TimeZoneOption timezone) {
        ObservableList<TimezoneItem> items = getItems();
        items.add(new TimezoneItem(timezone));
    }


    /**
     * Appends every option from TimeZoneOption.getZones in order, with a separator right after
     * each pinned one. For example, pinned A, pinned B, then C gives A, separator, B, separator,
     * C.
     */
    public void addDefaultSupportedTimezones() {


        for (TimeZoneOption tz : TimeZoneOption.getZones()) {

            TimezoneItem timezoneOption = new TimezoneItem(tz);
            getItems().add(timezoneOption);
            if (tz.isPinned()) {
                addSeparator();
            }
        }
    }


    public void addSeparator() {
        ObservableList<TimezoneItem> items = getItems();
        items.add(new TimezoneItem(TimezoneItem.ItemKind.SEPARATOR));
    }


    /**
     * An item is either a zone or a separator; a separator carries a null zone.
     */
    public static final class TimezoneItem {

        @Getter
        private final TimeZoneOption timezone;

        private final ItemKind kind;


        public enum ItemKind {
            TIMEZONE,
            SEPARATOR;
        }


        public TimezoneItem(TimeZoneOption timezone) {
            this.kind = TimezoneComboBox.TimezoneItem.ItemKind.TIMEZONE;
            this.timezone = timezone;
        }

        public TimezoneItem(TimezoneComboBox.TimezoneItem.ItemKind kind) {
            this.kind = kind;
            this.timezone = null;
        }

        /**
         * Items are equal when both zone and kind match. A freshly built item for a zone therefore
         * selects the matching list entry, and all separators are equal to each other.
         */
        @Override
        public final int hashCode() {
            return Objects.hash(new Object[]{this.timezone, this.kind});
        }

        @Override
        public final boolean equals(Object o) {
            if (o != null && this.getClass() == o.getClass()) {
                TimezoneComboBox.TimezoneItem that = (TimezoneComboBox.TimezoneItem) o;
                return Objects.equals(this.timezone, that.timezone) && this.kind == that.kind;
            } else {
                return false;
            }
        }

        public final boolean isSeparator() {
            return this.kind == TimezoneComboBox.TimezoneItem.ItemKind.SEPARATOR;
        }
    }
}
