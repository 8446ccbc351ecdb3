package ct.rest;

import com.brabevex.kafkio.model.cluster.EndpointBase;
import com.brabevex.kafkio.model.cluster.Header;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.ssl.SslTrustConfig;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import javax.net.ssl.X509TrustManager;

import okhttp3.Credentials;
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

    public static final ObjectMapper MAPPER = new ObjectMapper();
    private static final MediaType JSON = MediaType.get("application/json");

    private final List<String> urls;
    private final OkHttpClient client;
    private final EndpointBase endpoint;
    private final MediaType contentType;
    private final Supplier<String> bearerToken;

    public RestEndpoint(EndpointBase endpoint) {
        this(endpoint, JSON, null);
    }

    public RestEndpoint(EndpointBase endpoint, MediaType contentType, Supplier<String> bearerToken) {
        this.endpoint = endpoint;
        this.contentType = contentType;
        this.bearerToken = bearerToken;
        this.urls = Arrays.stream(String.valueOf(endpoint.getUrl()).split(","))
                .map(String::trim)
                .filter(url -> !url.isEmpty())
                .map(url -> url.endsWith("/") ? url.substring(0, url.length() - 1) : url)
                .toList();
        this.client = buildClient(endpoint);
    }

    private static OkHttpClient buildClient(EndpointBase endpoint) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(Duration.ofSeconds(5))
                .readTimeout(Duration.ofSeconds(30))
                .proxy(endpoint.isUseProxyIfConfigured() ? null : Proxy.NO_PROXY)
                .proxySelector(ProxySelector.getDefault());
        if (hasText(endpoint.getTruststoreLocation()) || hasText(endpoint.getKeystoreLocation())) {
            boolean twoWay = endpoint.isTwoWaySslEnabled();
            SslTrustConfig ssl = new SslTrustConfig(endpoint.getTruststoreLocation(), endpoint.getTruststorePassword(),
                    typeName(endpoint.getTruststoreKeyType()),
                    twoWay ? endpoint.getKeystoreLocation() : null, endpoint.getKeystorePassword(),
                    typeName(endpoint.getKeystoreKeyType()), endpoint.getKeystorePrivateKeyPassword());
            builder.sslSocketFactory(ssl.getSslContext().getSocketFactory(), (X509TrustManager) ssl.getTrustManagers()[0]);
            if (!endpoint.isValidateSslEndpointHostname()) {
                builder.hostnameVerifier((host, session) -> true);
            }
        }
        return builder.build();
    }

    private static String typeName(Object type) {
        return type == null ? null : type.toString();
    }

    private static boolean hasText(String s) {
        return s != null && !s.isBlank();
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
            HttpUrl url = HttpUrl.parse(base + path);
            if (url == null) {
                throw new IOException("Not a valid URL: " + base + path);
            }
            Request.Builder request = new Request.Builder().url(url).header("Accept", "application/json");
            if (hasText(endpoint.getBasicAuthUserPass())) {
                String[] userPass = endpoint.getBasicAuthUserPass().split(":", 2);
                request.header("Authorization", Credentials.basic(userPass[0], userPass.length > 1 ? userPass[1] : ""));
            }
            if (bearerToken != null) {
                String token = bearerToken.get();
                if (hasText(token)) {
                    request.header("Authorization", "Bearer " + token);
                }
            }
            if (endpoint.getAdditionalHeaders() != null) {
                for (Header header : endpoint.getAdditionalHeaders()) {
                    if (hasText(header.getKey())) {
                        request.header(header.getKey(), String.valueOf(header.getValue()));
                    }
                }
            }
            RequestBody requestBody = body == null
                    ? ("GET".equals(method) || "DELETE".equals(method) ? null : RequestBody.create(new byte[0], contentType))
                    : RequestBody.create(MAPPER.writeValueAsBytes(body), contentType);
            request.method(method, requestBody);
            Response response;
            try {
                response = client.newCall(request.build()).execute();
            } catch (IOException e) {
                unreachable = e;
                continue;
            }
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
        throw new IOException("Cannot reach " + String.join(", ", urls) + ": " + unreachable.getMessage(), unreachable);
    }

    private static JsonNode readOrText(String text) {
        try {
            return MAPPER.readTree(text);
        } catch (IOException e) {
            return MAPPER.getNodeFactory().textNode(text);
        }
    }

    /**
     * An error status from the server, with the message it sent.
     */
    public static class RestException extends IOException {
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
