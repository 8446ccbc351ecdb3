/*
 * Starts the Schema Registry stub from stubs/ as a separate JVM on a free port and waits until it
 * accepts connections. The cluster it builds lists an unreachable URL ahead of the stub's, so
 * every call must fall through to the second URL. The tests cover registering and listing
 * versions, an invalid schema refused with status 422, and soft, latest and full deletes. Each
 * test uses its own subject, so their order does not matter.
 */
package ct.schemaregistry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabevex.kafkio.gui.cluster.schemaregistry.delete.DeleteOptions;
import com.brabevex.kafkio.logic.kafka.pt.model.SchemaFormat;
import com.brabevex.kafkio.logic.kafka.pt.model.SchemaSubjectDTO;
import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.brabevex.kafkio.model.cluster.ClusterProperties;

import ct.rest.RestEndpoint;
import ct.tasks.SchemaDeleteTask;
import ct.tasks.SchemaRefreshTask;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Schema Registry calls of the schema tasks, against the stand-in in stubs/.
 */
class SchemaRegistryClientTest {

    private static final String V1 = "{\"type\":\"record\",\"name\":\"Order\",\"fields\":[{\"name\":\"id\",\"type\":\"long\"}]}";
    /**
     * V2 adds a field that has a default, so it registers as version 2 of the same subject on top
     * of V1.
     */
    private static final String V2 = "{\"type\":\"record\",\"name\":\"Order\",\"fields\":[{\"name\":\"id\",\"type\":\"long\"},"
            + "{\"name\":\"amount\",\"type\":\"double\",\"default\":0.0}]}";

    private static Process registry;
    private static ClusterContext cc;

    @BeforeAll
    static void startStandIn() throws Exception {
        int port;
        // Binding port 0 and closing the socket again yields a free port number to hand to the
        // stub.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The java launcher runs the stub's single source file directly, and its output is
        // discarded so it cannot fill a pipe.
        registry = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                Path.of("stubs", "schemaregistry", "SchemaRegistryStub.java").toString(), String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Tries to connect for up to 100 × 200 ms, about 20 seconds, and stops at the first
        // connection that succeeds.
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("localhost", port)) {
                break;
            } catch (IOException notYet) {
                Thread.sleep(200);
            }
        }
        ClusterProperties properties = new ClusterProperties();
        properties.setName("schemas");
        properties.getConfluentSchemaRegistrySecurity().setUseSchemaRegistry(true);
        // Nothing listens on port 1, so a call that succeeds shows the client moved on to the
        // second URL in the list.
        properties.getConfluentSchemaRegistrySecurity().setUrl("http://localhost:1, http://localhost:" + port);
        cc = new ClusterContext(properties);
    }

    @AfterAll
    static void stopStandIn() {
        registry.destroy();
    }

    @Test
    void registerListAndReadVersionsThroughTheSecondUrl() throws Exception {
        SchemaRegistryClient client = new SchemaRegistryClient(cc);
        int first = client.register("list-value", SchemaFormat.AVRO, V1);
        int second = client.register("list-value", SchemaFormat.AVRO, V2);

        SchemaSubjectDTO latest = SchemaRefreshTask.loadSubjects(cc).stream()
                .filter(s -> s.getSubject().equals("list-value")).findFirst().orElseThrow();
        // The latest entry is version 2, carries the id returned for V2 and reports BACKWARD
        // compatibility.
        assertEquals(List.of(second, 2, "BACKWARD"), List.of(latest.getId(), Integer.valueOf(latest.getVersion()), latest.getCompatibilityLevel()));
        // Ids come back in version order, V1's first.
        assertEquals(List.of(first, second), client.getAllVersions("list-value").stream().map(SchemaSubjectDTO::getId).toList());
        // the registry leaves the type out for Avro
        assertEquals(SchemaFormat.AVRO, latest.getSchemaType());
    }

    @Test
    void anInvalidSchemaIsRefusedWithTheRegistrysMessage() throws Exception {
        SchemaRegistryClient client = new SchemaRegistryClient(cc);
        RestEndpoint.RestException error = assertThrows(RestEndpoint.RestException.class,
                () -> client.register("bad-value", SchemaFormat.AVRO, "{\"type\":\"record\"}"));
        // 422 is the status the stub returns for a schema it cannot parse, and the exception keeps
        // the registry's message.
        assertEquals(422, error.getStatus());
        assertTrue(error.getMessage().contains("Invalid schema"), error.getMessage());
    }

    @Test
    void softThenHardDeletesOfAVersionTheLatestAndAllVersions() throws Exception {
        SchemaRegistryClient client = new SchemaRegistryClient(cc);
        client.register("delete-value", SchemaFormat.AVRO, V1);
        client.register("delete-value", SchemaFormat.AVRO, V2);
        // Renaming the record and adding a doc makes a third distinct schema, so it becomes
        // version 3 instead of matching an existing one.
        client.register("delete-value", SchemaFormat.AVRO, V1.replace("Order", "Order2").replace("}]}", "}],\"doc\":\"x\"}"));

        // Removing version 1 leaves versions 2 and 3.
        SchemaDeleteTask.delete(client, "delete-value", new DeleteOptions(DeleteOptions.DeleteMode.VERSION, 1, false));
        assertEquals(List.of(2, 3), client.getVersions("delete-value"));
        // Removing the latest of 2 and 3 leaves only 2.
        SchemaDeleteTask.delete(client, "delete-value", new DeleteOptions(DeleteOptions.DeleteMode.LATEST, true));
        assertEquals(List.of(2), client.getVersions("delete-value"));
        SchemaDeleteTask.delete(client, "delete-value", new DeleteOptions(DeleteOptions.DeleteMode.ALL, true));
        assertTrue(!client.getSubjects().contains("delete-value"));
        // the hard delete went through: the subject starts over at version 1
        client.register("delete-value", SchemaFormat.AVRO, V1);
        // After the hard delete, registering again gives version 1 instead of 4.
        assertEquals(List.of(1), client.getVersions("delete-value"));
    }
}
