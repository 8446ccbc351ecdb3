/*
 * A check combo box of partition offsets that labels each item by its partition number. Its title
 * shows the checked numbers, or ALL when none are checked. It also opens its popup while it has
 * focus.
 */
package com.brabevex.kafkio.gui.cluster.consumer.offsetreset;

import com.brabevex.common.util.ThreadUtils;
import com.brabevex.kafkio.logic.kafka.pt.model.PartitionOffset;
import com.google.common.base.Joiner;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.util.StringConverter;

import org.controlsfx.control.CheckComboBox;

public class PartitionCheckComboBox extends CheckComboBox<PartitionOffset> {

   /**
    * FXML creates the control through this no-argument constructor.
    */
   public PartitionCheckComboBox() {
      this(null);
   }

   public PartitionCheckComboBox(final ObservableList<PartitionOffset> items) {
      super(items);
      configure();
   }

   private void configure() {
      // ALL matches the view model treating no checked partitions as every partition.
      this.setTitle("ALL");
      this.setConverter(new StringConverter<>() {
         @Override
         public String toString(final PartitionOffset object) {
            if (object == null) {
               return "";
            }
            return String.valueOf(object.getPartition());
         }

         @Override
         public PartitionOffset fromString(final String string) {
            // Text is never turned back into a partition.
            return null;
         }
      });

      // Waits until the checked list holds no null entries, giving up after 50 attempts
      this.getCheckModel().getCheckedItems().addListener((ListChangeListener<? super PartitionOffset>) change -> {
         if (change.getList().isEmpty()) {
            this.setTitle("ALL");
         } else {
            int retry = 0;
            final int breakLimit = 50;
            // Each retry sleeps 20 ms, so 50 retries wait about one second before the exception is
            // thrown.
            while (change.getList().stream().anyMatch(Objects::isNull)) {
               ThreadUtils.sleep(20, TimeUnit.MILLISECONDS);
               retry++;
               if (retry == breakLimit) {
                  throw new RuntimeException("Null partition in change list...");
               }
            }
            // Checks on partitions 0 and 3 give the title "0, 3".
            this.setTitle(Joiner.on(", ").join(change.getList().stream()
                  .map(partition -> String.valueOf(partition.getPartition())).toList()));
         }
      });

      // Gaining focus opens the popup and losing focus closes it.
      focusedProperty().addListener((observableValue, oldValue, newValue) -> {
         if (newValue) {
            this.show();
         } else {
            this.hide();
         }
      });
   }
}
