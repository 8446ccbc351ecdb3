/*
 * Tests whether the connections set in a cluster's properties work. Each test returns an
 * OperationResult holding a Boolean FetchResult and the number of connections tried. The Kafka
 * test creates a short-lived admin client from the properties, asks for the cluster id and closes
 * the client. The HTTP tests go through probe, which builds one client per configured endpoint,
 * sends a GET to each of its URLs with a fixed path appended, and stops at the first failure. get
 * turns a non-2xx answer or a network error into an IOException whose message starts with the base
 * URL, and it adds a bearer token for Schema Registry endpoints that have OAuth on.
 */
package ct.kafka;

import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.brabevex.kafkio.model.cluster.EndpointBase;
import com.brabevex.kafkio.model.cluster.SchemaRegistrySecurity;
import com.brabevex.kafkio.model.cluster.Security;
import com.google.common.base.Strings;

import ct.fetch.FetchResult;
import ct.http.EndpointHttpClient;
import ct.operation.OperationResult;
import ct.schemaregistry.BearerToken;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.concurrent.ExecutionException;

import lombok.extern.slf4j.Slf4j;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.kafka.clients.admin.Admin;

import security.types.SaslMechanism;

/**
 * Tests a cluster's connections from its (possibly unsaved) properties: the Kafka bootstrap
 * servers through an admin client, and the Schema Registry, Kafka Connect and ksqlDB endpoints over
 * HTTP. Each test reports success, or the first error, with the number of connections it tried.
 */
@Slf4j
public class ConnectionService {

    /**
     * Label shared by every FetchResult built here.
     */
    private static final String LABEL = "connection test";

    public OperationResult<Boolean> testAdminConnection(ClusterContext clusterContext) {
        var properties = AdminClientProvider.clientProperties(clusterContext.getClusterProperties());
        // try-with-resources closes the admin client whatever the outcome, since it exists only
        // for this test.
        try (Admin admin = Admin.create(properties)) {
            String clusterId = admin.describeCluster().clusterId().get();
            log.info("Connected to Kafka cluster {}", clusterId);
            return new OperationResult<>(clusterContext, FetchResult.of(LABEL, true), 1);
        } catch (ExecutionException e) {
            // The future wraps the real failure, so report its cause when that is an Exception,
            // else the wrapper itself.
            return new OperationResult<>(clusterContext, FetchResult.failed(LABEL, 
                    e.getCause() instanceof Exception cause ? cause : e), 1);
        } catch (InterruptedException e) {
            // Restores the interrupt flag cleared by the blocking get, so the caller's thread
            // still sees it.
            Thread.currentThread().interrupt();
            return new OperationResult<>(clusterContext, FetchResult.failed(LABEL, e), 1);
        } catch (Exception e) {
            return new OperationResult<>(clusterContext, FetchResult.failed(LABEL, e), 1);
        }
    }

    /**
     * Lists the subjects on each Schema Registry URL.
     */
    public OperationResult<Boolean> testSchemaRegistryConnection(ClusterContext clusterContext) {
        SchemaRegistrySecurity registry = clusterContext.getClusterProperties().getConfluentSchemaRegistrySecurity();
        // The single registry is wrapped in a list so the same probe serves it and the
        // multi-endpoint services.
        return probe(clusterContext, List.of(registry), "/subjects");
    }

    public OperationResult<Boolean> testConnectConnection(ClusterContext clusterContext) {
        return probe(clusterContext, clusterContext.getClusterProperties().getConnect().getSecurities(), "/");
    }

    public OperationResult<Boolean> testKafkaConnect(ClusterContext clusterContext) {
        return testConnectConnection(clusterContext);
    }

    public OperationResult<Boolean> testKsqlConnection(ClusterContext clusterContext) {
        return probe(clusterContext, clusterContext.getClusterProperties().getKsqlDb().getSecurities(), "/info");
    }

    public OperationResult<Boolean> testKsqldbConnection(ClusterContext clusterContext) {
        return testKsqlConnection(clusterContext);
    }

    private OperationResult<Boolean> probe(ClusterContext clusterContext, List<? extends EndpointBase> endpoints, String path) {
        // Counts the URLs attempted, including the one that failed: two endpoints with one URL
        // each, failing on the second, give 2.
        int count = 0;
        try {
            // An absent or empty endpoint list is reported as a failure rather than as a success
            // with zero tries.
            if (endpoints == null || endpoints.isEmpty()) {
                throw new IOException("No endpoint is configured.");
            }
            for (EndpointBase endpoint : endpoints) {
                List<String> urls = EndpointHttpClient.urls(endpoint);
                if (urls.isEmpty()) {
                    throw new IOException("No URL is configured" + nameOf(endpoint) + ".");
                }
                // One client per endpoint, so that endpoint's settings apply to all of its URLs.
                OkHttpClient client = EndpointHttpClient.create(endpoint);
                for (String url : urls) {
                    count++;
                    get(client, endpoint, url, url + path);
                }
            }
            return new OperationResult<>(clusterContext, FetchResult.of(LABEL, true), count);
        } catch (Exception e) {
            // A failure before any URL was tried, such as a missing endpoint list, still reports
            // one connection.
            return new OperationResult<>(clusterContext, FetchResult.failed(LABEL, e), Math.max(count, 1));
        }
    }

    private static void get(OkHttpClient client, EndpointBase endpoint, String baseUrl, String url) throws IOException {
        Request.Builder request = EndpointHttpClient.request(endpoint, url);
        // Only Schema Registry endpoints with OAuth enabled get a bearer header added to the
        // request EndpointHttpClient built.
        if (endpoint instanceof SchemaRegistrySecurity registry && registry.getOauth().isOauthEnabled()) {
            addBearerAuth(registry.getOauth(), request);
        }
        try (Response response = client.newCall(request.build()).execute()) {
            if (!response.isSuccessful()) {
                // The body is read only on failure and appended when not blank: a 401 with body
                // "denied" gives "<base> answered HTTP 401 Unauthorized: denied".
                String body = response.body() == null ? "" : response.body().string();
                throw new IOException(baseUrl + " answered HTTP " + response.code() + " " + response.message()
                        + (body.isBlank() ? "" : ": " + body));
            }
            log.info("{} answered HTTP {}", url, response.code());
        } catch (IOException e) {
            // The IOException thrown above for a non-2xx answer lands here too; its message
            // already starts with the base URL, so it is rethrown unchanged rather than prefixed
            // twice. Other I/O errors get the base URL prefixed and keep the original as cause.
            if (e.getMessage() != null && e.getMessage().startsWith(baseUrl)) {
                throw e;
            }
            throw new IOException(baseUrl + ": " + e.getMessage(), e);
        }
    }

    /**
     * The bearer token as the Schema Registry client sends it (BearerToken), with the logical
     * cluster and identity pool headers.
     */
    private static void addBearerAuth(SchemaRegistrySecurity.OauthProperties oauth, Request.Builder request)
            throws IOException {
        BearerToken bearer = new BearerToken(oauth);
        String token;
        try {
            token = bearer.get();
        } catch (UncheckedIOException e) {
            throw e.getCause();
        }
        // A null token is an error only when the credentials source is OAUTHBEARER; for other
        // sources the request goes on past this check.
        if (token == null && oauth.getBearerAuthCredentialsSource() == SaslMechanism.OAUTHBEARER) {
            throw new IOException("The token endpoint gave no access_token.");
        }
        // the token is kept, so this asks the issuer no second time
        bearer.addHeaders(request);
    }

    private static String nameOf(EndpointBase endpoint) {
        // Gives " for " plus the name for a named Security endpoint, else an empty string, so the
        // message reads "No URL is configured for X." or just "No URL is configured."
        return endpoint instanceof Security security && !Strings.isNullOrEmpty(security.getName())
                ? " for " + security.getName() : "";
    }
}
