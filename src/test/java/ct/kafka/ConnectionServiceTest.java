/*
 * Tests ConnectionService's connection checks: the admin check against the local broker and
 * against a host that cannot be resolved, and the Connect check against a JDK HTTP server stub
 * that demands a Basic auth header. Each check returns an OperationResult whose fetch result's
 * verify throws on failure.
 */
package ct.kafka;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.brabevex.kafkio.model.cluster.ClusterProperties;
import com.brabevex.kafkio.model.cluster.Security;
import com.sun.net.httpserver.HttpServer;

import ct.operation.OperationResult;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.kafka.common.config.ConfigException;
import org.junit.jupiter.api.Test;

import testsupport.LocalServers;

class ConnectionServiceTest {

    private final ConnectionService service = new ConnectionService();

    /**
     * Sets only a name and a bootstrap list; the test that needs Connect entries adds them.
     */
    private static ClusterContext cluster(String bootstrapServers) {
        ClusterProperties properties = new ClusterProperties();
        properties.setName("conn-test");
        properties.setBootstrapServers(bootstrapServers);
        return new ClusterContext(properties);
    }

    @Test
    void adminConnectionToTheBrokerSucceeds() {
        OperationResult<Boolean> result = service.testAdminConnection(cluster(LocalServers.kafka()));

        assertDoesNotThrow(() -> result.getFetchResult().verify());
        // The result is expected to count exactly one connection.
        assertEquals(1, result.getConnectionCount());
    }

    @Test
    void adminConnectionToAnUnknownHostReportsTheError() {
        // The .invalid top-level domain never resolves, so the host lookup fails.
        OperationResult<Boolean> result = service.testAdminConnection(cluster("conn-nohost.invalid:9092"));

        Exception error = assertThrows(Exception.class, () -> result.getFetchResult().verify());
        // the client refuses a bootstrap list it cannot resolve
        assertInstanceOf(ConfigException.class, ExceptionUtils.getRootCause(error));
    }

    @Test
    void connectTestSendsBasicAuthAndReportsHttpErrors() throws IOException {
        // A Basic auth header is "Basic " followed by the Base64 of "user:password".
        String expected = "Basic " + Base64.getEncoder().encodeToString("user:secret".getBytes());
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // The stub answers 200 with a version body only when the header matches exactly, and
            // 401 otherwise.
            boolean authorized = expected.equals(exchange.getRequestHeaders().getFirst("Authorization"));
            byte[] body = (authorized ? "{\"version\":\"3.9.1\"}" : "{\"message\":\"denied\"}").getBytes();
            exchange.sendResponseHeaders(authorized ? 200 : 401, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://localhost:" + server.getAddress().getPort();
            ClusterContext cluster = cluster(LocalServers.kafka());
            Security connect = new Security();
            connect.setName("conn-connect");
            connect.setUrl(url);
            connect.setBasicAuthUserPass("user:secret");
            cluster.getClusterProperties().getConnect().setSecurities(List.of(connect));

            assertDoesNotThrow(() -> service.testConnectConnection(cluster).getFetchResult().verify());

            // Changing the password on the same Security object makes the next check send a wrong
            // header.
            connect.setBasicAuthUserPass("user:wrong");
            Exception error = assertThrows(Exception.class,
                    () -> service.testConnectConnection(cluster).getFetchResult().verify());
            // The message must begin with the URL and then the HTTP status.
            assertTrue(error.getMessage().startsWith(url + " answered HTTP 401"), error.getMessage());
        } finally {
            // Stops the stub even when an assertion fails.
            server.stop(0);
        }
    }
}
