/*
 * Talks to Kafka Connect over REST. It finds a Connect cluster by name among the Kafka cluster's
 * endpoint entries, builds connector paths from the encoded name, and turns JSON replies into
 * ConnectorDTO and TaskDTO objects through toConnector. No state is kept between calls: every call
 * builds a new RestEndpoint from the matching Security entry. A Connect cluster name that is not
 * configured, or any name while Connect is off, fails with an IOException before any request.
 */
package ct.connect;

import com.brabevex.kafkio.logic.kafka.pt.model.ConnectorDTO;
import com.brabevex.kafkio.logic.kafka.pt.model.ConnectorInfo;
import com.brabevex.kafkio.logic.kafka.pt.model.ConnectorState;
import com.brabevex.kafkio.logic.kafka.pt.model.TaskDTO;
import com.brabevex.kafkio.logic.kafka.pt.model.TaskState;
import com.brabevex.kafkio.logic.kafka.pt.model.TaskStatusDTO;
import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.brabevex.kafkio.model.cluster.Connect;
import com.brabevex.kafkio.model.cluster.Security;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;

import ct.rest.RestEndpoint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Kafka Connect REST calls of the program, made against the Connect clusters configured for a
 * Kafka cluster; each Connect cluster is named by its endpoint entry.
 */
public class ConnectorService {

    /**
     * The Connect endpoint entries in use for the cluster, none when Connect is switched off.
     */
    public List<Security> getConnectClusters(ClusterContext cc) {
        Connect connect = cc.getClusterProperties().getConnect();
        // A missing Connect setting, Connect switched off, or no entries all give an empty
        // unmodifiable list, so callers can loop without null checks.
        if (connect == null || !connect.isUse() || connect.getSecurities() == null) {
            return List.of();
        }
        return connect.getSecurities();
    }

    private RestEndpoint endpoint(ClusterContext cc, String connectCluster) throws IOException {
        // Matches the name exactly; entries without a name never match.
        for (Security security : getConnectClusters(cc)) {
            if (security.getName() != null && security.getName().equals(connectCluster)) {
                return new RestEndpoint(security);
            }
        }
        throw new IOException("No Kafka Connect cluster named " + connectCluster);
    }

    private static String path(String name) {
        // Every connector path is built here, so the encoded name is used the same way for reads
        // and writes.
        return "/connectors/" + RestEndpoint.encode(name);
    }

    /**
     * All connectors of all Connect clusters of the Kafka cluster, with status, tasks and topics.
     */
    public List<ConnectorDTO> listConnectors(ClusterContext cc) throws IOException {
        List<ConnectorDTO> result = new ArrayList<>();
        for (Security security : getConnectClusters(cc)) {
            RestEndpoint rest = new RestEndpoint(security);
            // One request per Connect cluster fetches status and info for all its connectors as an
            // object keyed by connector name; a null reply skips that cluster.
            JsonNode all = rest.get("/connectors?expand=status&expand=info");
            if (all == null) {
                continue;
            }
            Iterator<Map.Entry<String, JsonNode>> it = all.fields();
            while (it.hasNext()) {
                Map.Entry<String, JsonNode> entry = it.next();
                ConnectorDTO connector = toConnector(security.getName(), entry.getKey(), entry.getValue().get("info"),
                        entry.getValue().get("status"));
                // Topics cost one more request per connector, so a cluster with n connectors takes
                // n + 1 requests, and an IOException from any of them ends the whole listing.
                connector.setTopics(topics(rest, entry.getKey()));
                result.add(connector);
            }
        }
        return result;
    }

    /**
     * One connector read anew from its Connect cluster.
     */
    public ConnectorDTO getConnector(ClusterContext cc, String connectCluster, String name) throws IOException {
        RestEndpoint rest = endpoint(cc, connectCluster);
        // Makes three requests, for info, status and topics; toConnector copes with a null info or
        // status.
        ConnectorDTO connector = toConnector(connectCluster, name, rest.get(path(name)), rest.get(path(name) + "/status"));
        connector.setTopics(topics(rest, name));
        return connector;
    }

    private static List<String> topics(RestEndpoint rest, String name) throws IOException {
        JsonNode topics = rest.get(path(name) + "/topics");
        List<String> list = new ArrayList<>();
        // The reply is an object keyed by connector name that holds a topics array; without that
        // key the list stays empty, never null.
        if (topics != null && topics.has(name)) {
            topics.get(name).path("topics").forEach(topic -> list.add(topic.asText()));
        }
        return list;
    }

    /**
     * Builds the DTO from whichever replies are present. The type comes from info, else from
     * status, and the plugin from the config's connector.class. The state becomes UNASSIGNED when
     * status lacks one.
     */
    static ConnectorDTO toConnector(String connectCluster, String name, JsonNode info, JsonNode status) {
        ConnectorDTO connector = new ConnectorDTO();
        connector.setName(name);
        connector.setConnectCluster(connectCluster);
        if (info != null) {
            connector.setType(ConnectorInfo.TypeEnum.fromValue(info.path("type").asText(null)));
            connector.setPlugin(info.path("config").path("connector.class").asText(null));
        }
        List<TaskDTO> tasks = new ArrayList<>();
        if (status != null) {
            if (info == null) {
                connector.setType(ConnectorInfo.TypeEnum.fromValue(status.path("type").asText(null)));
            }
            connector.getStatus().setState(ConnectorState.fromValue(status.path("connector").path("state").asText("UNASSIGNED")));
            for (JsonNode taskNode : status.path("tasks")) {
                // Jackson maps each task entry into a TaskStatusDTO, and its id together with the
                // connector name forms the TaskId.
                TaskStatusDTO taskStatus = RestEndpoint.MAPPER.convertValue(taskNode, TaskStatusDTO.class);
                tasks.add(new TaskDTO(new TaskDTO.TaskId(name, taskStatus.getId()), taskStatus));
            }
        }
        connector.setTasks(tasks);
        // All counts come from the task list, so without a status reply every count is zero.
        connector.setTotalTasks(tasks.size());
        connector.setRunningTasks(count(tasks, TaskState.RUNNING));
        connector.setPausedTasks(count(tasks, TaskState.PAUSED));
        connector.setFailedTasks(count(tasks, TaskState.FAILED));
        // For example, a RUNNING connector with 3 tasks, 1 of them FAILED, is shown as
        // TASK_FAILED; a PAUSED connector keeps its state whatever its tasks show.
        if (connector.getStatus().getState() == ConnectorState.RUNNING && connector.getFailedTasks() > 0) {
            connector.getStatus().setState(ConnectorState.TASK_FAILED);
        }
        return connector;
    }

    private static int count(List<TaskDTO> tasks, TaskState state) {
        return (int) tasks.stream().filter(task -> task.getStatus().getState() == state).count();
    }

    /**
     * The tasks of a connector with their status.
     */
    public List<TaskDTO> getTasks(ClusterContext cc, String connectCluster, String name) throws IOException {
        // Null info makes toConnector take the type from the status reply; only the task list is
        // returned.
        return toConnector(connectCluster, name, null, endpoint(cc, connectCluster).get(path(name) + "/status")).getTasks();
    }

    public Map<String, Object> getConfig(ClusterContext cc, String connectCluster, String name) throws IOException {
        JsonNode config = endpoint(cc, connectCluster).get(path(name) + "/config");
        // A null reply gives an empty mutable map. LinkedHashMap keeps the key order of the reply,
        // which is the order the edit dialog shows.
        return config == null ? new LinkedHashMap<>()
                : RestEndpoint.MAPPER.convertValue(config, new TypeReference<LinkedHashMap<String, Object>>() {
                });
    }

    /**
     * Creates the connector, or changes its config when it exists.
     */
    public void putConfig(ClusterContext cc, String connectCluster, String name, Map<String, Object> config) throws IOException {
        endpoint(cc, connectCluster).put(path(name) + "/config", config);
    }

    public void create(ClusterContext cc, String connectCluster, String name, Map<String, Object> config) throws IOException {
        // The body puts the name beside the config; EditConnectorCommand removes any name key from
        // the config before calling.
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("name", name);
        body.put("config", config);
        endpoint(cc, connectCluster).post("/connectors", body);
    }

    /**
     * Resumes a paused or stopped connector.
     */
    public void resume(ClusterContext cc, String connectCluster, String name) throws IOException {
        // Null is passed as the body, as for pause and stop; the path alone says what to act on.
        endpoint(cc, connectCluster).put(path(name) + "/resume", null);
    }

    public void pause(ClusterContext cc, String connectCluster, String name) throws IOException {
        endpoint(cc, connectCluster).put(path(name) + "/pause", null);
    }

    public void stop(ClusterContext cc, String connectCluster, String name) throws IOException {
        endpoint(cc, connectCluster).put(path(name) + "/stop", null);
    }

    public void restart(ClusterContext cc, String connectCluster, String name) throws IOException {
        // Without includeTasks in the query only the connector instance is restarted; restartTasks
        // adds includeTasks=true.
        endpoint(cc, connectCluster).post(path(name) + "/restart", null);
    }

    public void restartTasks(ClusterContext cc, String connectCluster, String name, boolean onlyFailed) throws IOException {
        // The flag is appended as text, giving onlyFailed=true or onlyFailed=false.
        endpoint(cc, connectCluster).post(path(name) + "/restart?includeTasks=true&onlyFailed=" + onlyFailed, null);
    }

    public void restartTask(ClusterContext cc, String connectCluster, String name, int task) throws IOException {
        // The task id goes into the path as a decimal number.
        endpoint(cc, connectCluster).post(path(name) + "/tasks/" + task + "/restart", null);
    }

    /**
     * Resets the offsets of a stopped connector.
     */
    public void resetOffsets(ClusterContext cc, String connectCluster, String name) throws IOException {
        // ResetConnectorOffsetsCommand checks for STOPPED in the row before calling this.
        endpoint(cc, connectCluster).delete(path(name) + "/offsets");
    }

    public void delete(ClusterContext cc, String connectCluster, String name) throws IOException {
        // A DELETE on the connector's own path removes the connector from its Connect cluster.
        endpoint(cc, connectCluster).delete(path(name));
    }
}
