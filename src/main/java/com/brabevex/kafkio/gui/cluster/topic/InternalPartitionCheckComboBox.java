/*
 * A multi-select partition picker that labels each partition by its number and shows the current
 * choice in its title. With nothing checked the title reads "ALL"; otherwise it lists the checked
 * partition numbers. The pop-up list opens when the control gains focus and closes when it loses
 * focus.
 */
package com.brabevex.kafkio.gui.cluster.topic;

import com.brabevex.common.util.ThreadUtils;
import com.brabevex.kafkio.logic.kafka.pt.model.PartitionModel;
import com.google.common.base.Joiner;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.util.StringConverter;

import org.controlsfx.control.CheckComboBox;

public class InternalPartitionCheckComboBox extends CheckComboBox<PartitionModel> {

    public InternalPartitionCheckComboBox() {
        this(null);
    }

    public InternalPartitionCheckComboBox(ObservableList<PartitionModel> items) {
        super(items);
        this.configure();
    }

    private void configure() {
        this.setTitle("ALL");
        // The conversion is one way: partitions become their number as text, a null partition
        // becomes an empty string, and fromString always returns null.
        this.setConverter(new StringConverter<>(){

            @Override
            public final String toString(PartitionModel object) {
                return object == null ? "" : String.valueOf(object.getPartition());
            }

            @Override
            public final PartitionModel fromString(String string) {
                return null;
            }
        });
        // Runs on every change to the checked items and rebuilds the title from the whole checked
        // list, not just from the change itself.
        this.getCheckModel().getCheckedItems().addListener((ListChangeListener<PartitionModel>) (change) -> {
            int nullCount = 0;
            if (change.getList().isEmpty()) {
                this.setTitle("ALL");
            } else {
                // wait for null entries to disappear from the checked items, giving up after 50 tries
                while (change.getList().stream().anyMatch(Objects::isNull)) {
                    // Polling every 20 ms, 50 tries give about 1000 ms before the RuntimeException
                    // is thrown, and the listener's thread is blocked while it waits.
                    ThreadUtils.sleep(20L, TimeUnit.MILLISECONDS);
                    ++nullCount;
                    if (nullCount == 50) {
                        throw new RuntimeException("Null partition in change list...");
                    }
                }

                // For example, checked partitions 0 and 3 give the title "0, 3", in the order of
                // the checked list.
                this.setTitle(Joiner.on(", ").join(change.getList().stream().map((p) -> {
                    return String.valueOf(p.getPartition());
                }).toList()));
            }
        });
        this.focusedProperty().addListener((obj, old, bln) -> {
            if (bln) {
                this.show();
            } else {
                this.hide();
            }

        });
    }
}
