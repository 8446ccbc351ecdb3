/*
 * Sends JSON requests to an endpoint's base URLs through one OkHttp client built with the given
 * timeouts. It moves to the next URL only when the call threw an IOException. Any HTTP answer ends
 * the loop: success returns the parsed body, and an error status throws RestException. The
 * optional auth callback adds headers to every request.
 */
package ct.rest;

import com.brabevex.kafkio.model.cluster.EndpointBase;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import ct.http.EndpointHttpClient;
import ct.settings.KafkaSettings;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.Consumer;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * JSON over HTTP to one configured endpoint (Kafka Connect, Schema Registry): its URL or
 * comma-separated URLs, tried in turn while they cannot be reached, basic auth, extra headers,
 * trust and key store, and the application's proxy when the endpoint asks for it.
 */
public class RestEndpoint {

    /**
     * Public so other classes parse with the same mapper, as BearerToken does for token replies.
     */
    public static final ObjectMapper MAPPER = new ObjectMapper();
    private static final MediaType JSON = MediaType.get("application/json");

    private final List<String> urls;
    private final OkHttpClient client;
    private final EndpointBase endpoint;
    private final MediaType contentType;
    private final Consumer<Request.Builder> auth;

    /**
     * A Kafka Connect endpoint, with the Connect timeouts of the preferences.
     */
    public RestEndpoint(EndpointBase endpoint) {
        // No auth callback is passed, so call skips the auth step.
        this(endpoint, JSON, null, KafkaSettings.current().getKafkaConnectConnectTimeoutMs(),
                KafkaSettings.current().getKafkaConnectReadTimeoutMs());
    }

    public RestEndpoint(EndpointBase endpoint, MediaType contentType, Consumer<Request.Builder> auth,
                        int connectTimeoutMs, int readTimeoutMs) {
        this.endpoint = endpoint;
        this.contentType = contentType;
        this.auth = auth;
        this.urls = EndpointHttpClient.urls(endpoint);
        this.client = EndpointHttpClient.create(endpoint, Duration.ofMillis(connectTimeoutMs), Duration.ofMillis(readTimeoutMs));
    }

    /**
     * The name as one segment of a URL path.
     */
    public static String encode(String name) {
        // URLEncoder encodes spaces as '+' and a literal plus as %2B, so the replace affects only
        // spaces; for example, 'my topic+x' becomes 'my%20topic%2Bx'.
        return URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
    }

    public JsonNode get(String path) throws IOException {
        return call("GET", path, null);
    }

    public JsonNode put(String path, Object body) throws IOException {
        return call("PUT", path, body);
    }

    public JsonNode post(String path, Object body) throws IOException {
        return call("POST", path, body);
    }

    public JsonNode delete(String path) throws IOException {
        return call("DELETE", path, null);
    }

    /**
     * Sends the request to the first URL that answers and returns the JSON answer (a null node
     * for an empty one). An error status throws a RestException with the server's message.
     */
    public JsonNode call(String method, String path, Object body) throws IOException {
        if (urls.isEmpty()) {
            throw new IOException("No URL configured");
        }
        IOException unreachable = null;
        for (String base : urls) {
            // path is appended as is, so it must start with '/' and already be encoded; an
            // unparsable URL ends the whole call instead of trying the next base.
            HttpUrl url = HttpUrl.parse(base + path);
            if (url == null) {
                throw new IOException("Not a valid URL: " + base + path);
            }
            Request.Builder request = EndpointHttpClient.request(endpoint, url.toString()).header("Accept", "application/json");
            if (auth != null) {
                auth.accept(request);
            }
            // OkHttp rejects a null body for PUT and POST, so those get an empty one; GET and
            // DELETE without a body send none.
            RequestBody requestBody = body == null
                    ? ("GET".equals(method) || "DELETE".equals(method) ? null : RequestBody.create(new byte[0], contentType))
                    : RequestBody.create(MAPPER.writeValueAsBytes(body), contentType);
            request.method(method, requestBody);
            Response response;
            try {
                response = client.newCall(request.build()).execute();
            } catch (IOException e) {
                // Only failures to get an answer move on to the next URL; the last one is kept for
                // the final message.
                unreachable = e;
                continue;
            }
            // try-with-resources closes the response on both the return and the throw path.
            try (response) {
                ResponseBody responseBody = response.body();
                String text = responseBody == null ? "" : responseBody.string();
                JsonNode json = text.isBlank() ? null : readOrText(text);
                if (!response.isSuccessful()) {
                    String message = json != null && json.hasNonNull("message") ? json.get("message").asText() : text;
                    throw new RestException(response.code(), method + " " + url + ": " + response.code() + " " + message);
                }
                return json;
            }
        }
        // Reached only when every URL threw, so unreachable is non-null, since an empty list
        // returned earlier.
        throw new IOException("Cannot reach " + String.join(", ", urls) + ": " + unreachable.getMessage(), unreachable);
    }

    private static JsonNode readOrText(String text) {
        try {
            return MAPPER.readTree(text);
        } catch (IOException e) {
            // Non-JSON bodies become a text node, so plain answers and error pages still reach the
            // caller.
            return MAPPER.getNodeFactory().textNode(text);
        }
    }

    /**
     * An error status from the server, with the message it sent.
     */
    public static class RestException extends IOException {
        /**
         * Callers branch on this code, for example 404 in SchemaRegistryClient.lookup.
         */
        private final int status;

        public RestException(int status, String message) {
            super(message);
            this.status = status;
        }

        public int getStatus() {
            return status;
        }
    }
}
