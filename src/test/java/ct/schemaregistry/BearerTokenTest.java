/*
 * Runs a throwaway HTTP server that plays two roles: an OAuth issuer on /token and a Schema
 * Registry on /subjects. Every request is recorded in thread-safe lists, because the handlers run
 * on the server's threads while the test reads the lists on its own. A client configured for
 * client-credentials OAuth calls getSubjects twice. The test then checks that the token request
 * went out once and that both calls carried the bearer token and the logical-cluster header.
 */
package ct.schemaregistry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.brabevex.kafkio.model.cluster.ClusterProperties;
import com.brabevex.kafkio.model.cluster.SchemaRegistrySecurity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import security.types.SaslMechanism;

/**
 * The OAuth client-credentials token the Schema Registry calls send: fetched from the issuer once,
 * then reused; with it the logical cluster the registry is to use.
 */
class BearerTokenTest {

    /**
     * Sends a 200 status with the exact body length and then closes the exchange, which completes
     * the response.
     */
    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    @Test
    void clientCredentialsTokenIsFetchedOnceAndSentAsBearer() throws Exception {
        List<String> tokenRequests = new CopyOnWriteArrayList<>();
        List<String> authorizations = new CopyOnWriteArrayList<>();
        List<String> logicalClusters = new CopyOnWriteArrayList<>();
        // Port 0 lets the system choose a free port, which is read back below to build the base
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/token", exchange -> {
            tokenRequests.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // An expiry of 3600 seconds keeps the token valid across both calls, so no second
            // fetch is expected.
            answer(exchange, "{\"access_token\":\"abc\",\"expires_in\":3600}");
        });
        server.createContext("/subjects", exchange -> {
            authorizations.add(exchange.getRequestHeaders().getFirst("Authorization"));
            // A missing header would be recorded as null and fail the list comparison.
            logicalClusters.add(exchange.getRequestHeaders().getFirst("target-sr-cluster"));
            answer(exchange, "[]");
        });
        server.start();
        try {
            String base = "http://localhost:" + server.getAddress().getPort();
            ClusterProperties properties = new ClusterProperties();
            SchemaRegistrySecurity security = properties.getConfluentSchemaRegistrySecurity();
            security.setUseSchemaRegistry(true);
            security.setUrl(base);
            security.getOauth().setOauthEnabled(true);
            security.getOauth().setBearerAuthCredentialsSource(SaslMechanism.OAUTHBEARER);
            security.getOauth().setBearerAuthIssuerEndpointUrl(base + "/token");
            security.getOauth().setBearerAuthClientId("app");
            security.getOauth().setBearerAuthClientSecret("secret");
            security.getOauth().setBearerAuthLogicalCluster("lsrc-1");

            SchemaRegistryClient client = new SchemaRegistryClient(new ClusterContext(properties));
            // Two calls are made so the test can show the second one reuses the cached token
            // instead of asking the issuer again.
            client.getSubjects();
            client.getSubjects();

            assertEquals(List.of("Bearer abc", "Bearer abc"), authorizations);
            assertEquals(List.of("lsrc-1", "lsrc-1"), logicalClusters);
            // The issuer receives a form-encoded client-credentials grant carrying the configured
            // id and secret, and it receives that request only once.
            assertEquals(List.of("grant_type=client_credentials&client_id=app&client_secret=secret"), tokenRequests);
        } finally {
            server.stop(0);
        }
    }
}
