package ct.events;

import com.brabevex.kafkio.logic.kafka.pt.model.EventPage;
import com.brabevex.kafkio.logic.kafka.pt.model.RecordEntry;

import java.util.List;

/**
 * One page of records read from a topic, and where the next page starts (null when the search
 * reached its end).
 */
public record EventBatch(List<RecordEntry> records, EventPage nextPage) {
}
