/*
 * View model for the broker overview cards. It exposes host, port, segment size and segment count
 * as JavaFX properties and fills them from the selected BrokerDetails. A listener on the selection
 * holder copies the node's host and port and the disk usage figures whenever the selection
 * changes. The constructor runs that listener once so that an existing selection shows at once.
 * The defaults "unknown" and -1 remain until a broker with data is selected.
 */
package com.brabevex.kafkio.gui.cluster.broker.tabs.overview;

import com.brabevex.common.util.FileSizeUtil;
import com.brabevex.kafkio.gui.GuiPlaceholder;
import com.brabevex.kafkio.gui.util.ConsumerGroupHolder;
import com.brabevex.kafkio.logic.kafka.pt.model.BrokerDiskUsageDTO;

import ct.broker.BrokerDetails;

import java.util.Objects;
import java.util.Optional;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;

import lombok.Getter;
import lombok.experimental.Accessors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Accessors(makeFinal = true)
public class BrokerOverviewModel extends GuiPlaceholder {

  private static final Logger LOGGER = LoggerFactory.getLogger(BrokerOverviewModel.class);

  private final ConsumerGroupHolder<BrokerDetails> selection;
  @Getter
  private final StringProperty segmentSize = new SimpleStringProperty("unknown");
  @Getter
  private final IntegerProperty segmentCount = new SimpleIntegerProperty(-1);
  @Getter
  private final IntegerProperty port = new SimpleIntegerProperty(-1);
  @Getter
  private final StringProperty host = new SimpleStringProperty("unknown");

  /**
   * Held in a field because only a weak wrapper is registered; without this strong reference the
   * listener could be garbage collected and updates would stop.
   */
  private ChangeListener<Optional<BrokerDetails>> selectionListener;

  public BrokerOverviewModel(
      final ConsumerGroupHolder<BrokerDetails> selection) {

    this.selection = selection;

    selectionListener = (observableValue, old, optionalA) -> {
      // A null or empty selection leaves every property at its previous value.
      if (optionalA != null && optionalA.isPresent()) {
        BrokerDetails pair = optionalA.get();
        host.setValue(pair.getNode().getHost());
        port.setValue(pair.getNode().getPort());
        // "N/A" is shown when the broker has no disk usage data, and in that case the segment
        // count keeps its earlier value.
        String value = "N/A";

        BrokerDiskUsageDTO dto = pair.getDiskUsage();
        if(dto != null) {
          // A null segment size is formatted as 0 bytes instead of failing.
          value = FileSizeUtil.formatBytes(Objects.requireNonNullElse(pair.getDiskUsage().getSegmentSize(), 0L), 2);
          segmentCount.setValue(pair.getDiskUsage().getSegmentCount());
        }

        segmentSize.setValue(value);
      }
    };

    this.selection.addListener(new WeakChangeListener<>(selectionListener));
    // Registering a listener does not fire it for the value already held, so it is invoked here
    // with the current selection; the null observable and old value are ignored by the listener.
    selectionListener.changed(null, null, this.selection.getSelected());

  }

}
