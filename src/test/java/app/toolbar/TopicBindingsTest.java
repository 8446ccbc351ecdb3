/*
 * Checks two bindings derived from a TopicService's selected topic. notCompactOnlyBinding is true
 * unless the selected policy is compact alone, and compactOnlyText yields the given hint only in
 * that case, otherwise an empty string. Both are created before anything is selected and read
 * again after each select, so they have to follow changes of the selection.
 */
package app.toolbar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabevex.kafkio.gui.ClusterState;
import app.topic.TopicService;

import com.brabevex.kafkio.logic.kafka.pt.model.CleanupPolicy;
import com.brabevex.kafkio.logic.kafka.pt.model.DumpSettings;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Clearing messages is refused for topics whose cleanup policy is compact only, with the hint
 * saying why; other policies and no selection give no hint.
 */
class TopicBindingsTest {

    @Test
    void clearIsUnavailableForCompactOnlyTopics() {
        var service = new TopicService(new ClusterState());
        var cluster = new ClusterContext();
        var notCompact = TopicBindings.notCompactOnlyBinding(service, cluster);
        var hint = TopicBindings.compactOnlyText(service, cluster, "compacted topic");
        var selection = service.selectedTopicState(cluster);

        // With nothing selected, clearing is not blocked.
        assertTrue(notCompact.get());
        selection.select(new DumpSettings("topics-audit", Map.of(), CleanupPolicy.fromString("compact")));
        // A policy of compact alone blocks clearing and shows the hint passed in.
        assertFalse(notCompact.get());
        assertEquals("compacted topic", hint.get());

        // "delete,compact" is a mixed policy, not compact-only, so clearing is allowed again and
        // the hint falls back to the empty string.
        selection.select(new DumpSettings("topics-mixed", Map.of(), CleanupPolicy.fromString("delete,compact")));
        assertTrue(notCompact.get());
        assertEquals("", hint.get());
    }
}
