package app.topic;

import com.brabevex.kafkio.gui.util.ConsumerGroupHolder;
import com.brabevex.kafkio.logic.kafka.pt.model.DumpSettings;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * PROVISIONAL (helper "messages"): issue 7's topic service, only the selected topic of each
 * cluster, until that version lands.
 */
public class TopicService {

    private final Map<String, ConsumerGroupHolder<DumpSettings>> selected = new ConcurrentHashMap<>();

    public ConsumerGroupHolder<DumpSettings> selectedTopicState(ClusterContext cluster) {
        return selected.computeIfAbsent(cluster.getId(), id -> new ConsumerGroupHolder<>());
    }
}
