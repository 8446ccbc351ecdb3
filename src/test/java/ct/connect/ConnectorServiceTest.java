/*
 * Runs ConnectorService's Connect calls against a real local Connect worker, except for one test
 * aimed at an unused port and one that builds a connector from fixed status JSON. cluster wires a
 * single Connect security entry named "worker", and every service call passes that name to pick
 * the worker. The lifecycle test creates a file source connector and, after each state change,
 * polls with await until the expected state shows. It always deletes the connector in finally.
 */
package ct.connect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabevex.kafkio.logic.kafka.pt.model.ConnectorDTO;
import com.brabevex.kafkio.logic.kafka.pt.model.ConnectorInfo;
import com.brabevex.kafkio.logic.kafka.pt.model.ConnectorState;
import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.brabevex.kafkio.model.cluster.ClusterProperties;
import com.brabevex.kafkio.model.cluster.Security;
import com.fasterxml.jackson.databind.ObjectMapper;

import ct.rest.RestEndpoint;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testsupport.LocalServers;

/**
 * The Connect calls the connector commands make, against the local Connect worker.
 */
class ConnectorServiceTest {

    private final ConnectorService service = new ConnectorService();

    /**
     * Builds a cluster whose only Connect entry is named "worker" with the given URL; the Kafka
     * bootstrap list comes from the local servers.
     */
    private static ClusterContext cluster(String connectUrl) {
        ClusterProperties properties = new ClusterProperties();
        properties.setName("connect-test");
        properties.setBootstrapServers(LocalServers.kafka());
        Security security = new Security();
        security.setName("worker");
        security.setUrl(connectUrl);
        properties.getConnect().setUse(true);
        properties.getConnect().setSecurities(List.of(security));
        return new ClusterContext(properties);
    }

    // right after it is made, a connector has no status until the worker assigns it (404)
    private static ConnectorDTO await(Callable<ConnectorDTO> read, ConnectorState state) throws Exception {
        // Up to 60 tries 500 ms apart, about 30 seconds. A RestException counts as not ready yet,
        // while any other exception ends the wait at once.
        for (int i = 0; i < 60; i++) {
            try {
                ConnectorDTO connector = read.call();
                if (connector.getStatus().getState() == state) {
                    return connector;
                }
            } catch (RestEndpoint.RestException notYet) {
                // asked again below
            }
            Thread.sleep(500);
        }
        // After the last try, one final read is returned whatever its state, or its exception
        // propagates, so the caller's assertion reports the real state.
        return read.call();
    }

    @Test
    void createListPauseResumeStopResetDelete(@TempDir Path dir) throws Exception {
        ClusterContext cc = cluster(LocalServers.connect());
        Path file = Files.writeString(dir.resolve("lines.txt"), "one\ntwo\n");
        // The nanoTime suffix gives each run a new connector name, so a connector left over from
        // an earlier failed run does not clash.
        String name = "connect-lines-" + System.nanoTime();
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("connector.class", "org.apache.kafka.connect.file.FileStreamSourceConnector");
        config.put("tasks.max", "1");
        // The connector reads the lines of this temporary file and writes them to this topic.
        config.put("file", file.toString());
        config.put("topic", "connect-lines");

        service.create(cc, "worker", name, config);
        try {
            // Creation returns before the worker assigns the connector, so the first reads may
            // fail until RUNNING shows.
            ConnectorDTO created = await(() -> service.getConnector(cc, "worker", name), ConnectorState.RUNNING);
            assertEquals(ConnectorInfo.TypeEnum.SOURCE, created.getType());
            assertTrue(service.listConnectors(cc).stream().anyMatch(c -> c.getName().equals(name)));
            assertEquals(file.toString(), service.getConfig(cc, "worker", name).get("file"));

            service.pause(cc, "worker", name);
            assertEquals(ConnectorState.PAUSED, await(() -> service.getConnector(cc, "worker", name), ConnectorState.PAUSED).getStatus().getState());
            service.resume(cc, "worker", name);
            assertEquals(ConnectorState.RUNNING, await(() -> service.getConnector(cc, "worker", name), ConnectorState.RUNNING).getStatus().getState());
            service.stop(cc, "worker", name);
            assertEquals(ConnectorState.STOPPED, await(() -> service.getConnector(cc, "worker", name), ConnectorState.STOPPED).getStatus().getState());
            // Connect accepts an offset reset only for a stopped connector, so this call comes
            // after the STOPPED wait.
            service.resetOffsets(cc, "worker", name);
        } finally {
            // Deleting in finally removes the connector even when an assertion fails, so the
            // shared worker is not left holding it.
            service.delete(cc, "worker", name);
        }
        assertTrue(service.listConnectors(cc).stream().noneMatch(c -> c.getName().equals(name)));
    }

    @Test
    void aUrlWhereNothingListensFailsWithTheAddress() {
        // Nothing listens on port 1, so the connection is refused.
        ClusterContext cc = cluster("http://localhost:1");
        IOException error = assertThrows(IOException.class, () -> service.listConnectors(cc));
        // The IOException message must carry the URL so the user can see which worker failed.
        assertTrue(error.getMessage().contains("http://localhost:1"), error.getMessage());
    }

    @Test
    void aRunningConnectorWithAFailedTaskShowsTaskFailed() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        var status = mapper.readTree("""
                {"connector":{"state":"RUNNING","worker_id":"w:8083"},"type":"sink",
                 "tasks":[{"id":0,"state":"RUNNING","worker_id":"w:8083"},{"id":1,"state":"FAILED","worker_id":"w:8083","trace":"boom"}]}""");

        // The static toConnector maps the status JSON without any worker call; null is passed as
        // the third argument.
        ConnectorDTO connector = ConnectorService.toConnector("worker", "c", null, status);

        // The connector itself is RUNNING, but one FAILED task out of two makes the overall state
        // TASK_FAILED, with 1 running, 1 failed and 2 in total, and the failed task keeps its
        // trace.
        assertEquals(ConnectorState.TASK_FAILED, connector.getStatus().getState());
        assertEquals(ConnectorInfo.TypeEnum.SINK, connector.getType());
        assertEquals(List.of(1, 1, 2), List.of(connector.getRunningTasks(), connector.getFailedTasks(), connector.getTotalTasks()));
        assertEquals("boom", connector.getTasks().get(1).getStatus().getTrace());
    }
}
