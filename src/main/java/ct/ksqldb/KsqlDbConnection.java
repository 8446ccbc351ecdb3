/*
 * Implements the ksqlDB client interface over plain HTTP, built from an endpoint's settings and
 * the configured timeouts. Every request goes through request, which posts a JSON body to the base
 * URL plus a path with the ksqlDB JSON content type and the endpoint's headers. Answers are read
 * by read, which returns parsed JSON or throws KsqlDbException with the status and the server's
 * message. executeStatement and terminatePushQuery run synchronously; openQuery only prepares a
 * call, and the caller runs and closes it.
 */
package ct.ksqldb;

import com.brabevex.kafkio.model.cluster.Security;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ct.http.EndpointHttpClient;
import ct.settings.KafkaSettings;

import io.confluent.ksql.api.client.Client;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One ksqlDB server of a cluster, reached over its REST API with the endpoint's URL, basic
 * authentication, additional headers, TLS and proxy settings.
 */
public class KsqlDbConnection implements Client {

    /**
     * One mapper shared by the whole package for building bodies and parsing answers.
     */
    static final ObjectMapper JSON = new ObjectMapper();
    private static final MediaType KSQL_JSON = MediaType.get("application/vnd.ksql.v1+json; charset=utf-8");
    /**
     * Media type asked of /query-stream, so rows come back one per line.
     */
    private static final String DELIMITED = "application/vnd.ksqlapi.delimited.v1";

    private final Security endpoint;
    private final String baseUrl;
    private final OkHttpClient http;

    public KsqlDbConnection(Security endpoint, KafkaSettings timeouts) {
        this.endpoint = endpoint;
        String url = endpoint.getUrl() == null ? "" : endpoint.getUrl().trim();
        this.baseUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        // The timeouts are read once here, so each connection keeps the values it was built with.
        this.http = EndpointHttpClient.create(endpoint, Duration.ofMillis(timeouts.getKsqlDbConnectTimeoutMs()),
                Duration.ofMillis(timeouts.getKsqlDbReadTimeoutMs()));
    }

    public String getName() {
        return endpoint.getName();
    }

    /**
     * Runs statements on /ksql and returns the server's list of results.
     */
    public JsonNode executeStatement(String sql, JsonNode streamsProperties) throws IOException {
        ObjectNode body = JSON.createObjectNode().put("ksql", sql);
        // The server always gets a streamsProperties object, empty when none is given.
        body.set("streamsProperties", streamsProperties == null ? JSON.createObjectNode() : streamsProperties);
        // try-with-resources closes the response after its body has been read.
        try (Response response = http.newCall(request("/ksql", body).build()).execute()) {
            return read(response);
        }
    }

    /**
     * Starts a query on /query-stream; the response's body carries the header line, then one line
     * per row, until the query ends or is closed. Without a read timeout, so push queries can wait
     * for rows.
     */
    public Call openQuery(String sql, JsonNode properties) {
        ObjectNode body = JSON.createObjectNode().put("sql", sql);
        body.set("properties", properties == null ? JSON.createObjectNode() : properties);
        // newBuilder keeps the shared client's pool and settings, and in OkHttp a zero duration
        // means no timeout.
        return http.newBuilder().readTimeout(Duration.ZERO).callTimeout(Duration.ZERO).build()
                .newCall(request("/query-stream", body).header("Accept", DELIMITED).build());
    }

    @Override
    public CompletableFuture<Void> terminatePushQuery(String queryId) {
        ObjectNode body = JSON.createObjectNode().put("queryId", queryId);
        // Blocks until the server answers, so the returned future is always already complete. An
        // I/O or server error becomes a failed future rather than an exception.
        try (Response response = http.newCall(request("/close-query", body).build()).execute()) {
            read(response);
            return CompletableFuture.completedFuture(null);
        } catch (IOException e) {
            return CompletableFuture.failedFuture(e);
        }
    }

    private Request.Builder request(String path, JsonNode body) {
        return EndpointHttpClient.request(endpoint, baseUrl + path)
                .post(RequestBody.create(body.toString(), KSQL_JSON))
                .header("Accept", "application/vnd.ksql.v1+json");
    }

    /**
     * The response's JSON, or the server's error message as an exception.
     */
    static JsonNode read(Response response) throws IOException {
        // The body is read whole before the status is checked, so an error's text is available for
        // the message.
        String text = response.body() == null ? "" : response.body().string();
        if (!response.isSuccessful()) {
            throw new KsqlDbException(response.code(), errorMessage(response.code(), text));
        }
        // A blank successful answer becomes a JSON null node rather than a parse error.
        return text.isBlank() ? JSON.nullNode() : JSON.readTree(text);
    }

    /**
     * A JSON body's "message" field wins, then the raw text. A blank body gives the status alone,
     * for example "HTTP 404".
     */
    public static String errorMessage(int code, String text) {
        try {
            JsonNode error = JSON.readTree(text);
            if (error != null && error.hasNonNull("message")) {
                return error.get("message").asText();
            }
        } catch (IOException e) {
            // not JSON: the text itself
        }
        return text.isBlank() ? "HTTP " + code : text;
    }

    /**
     * A request the ksqlDB server refused, with the server's message.
     */
    public static class KsqlDbException extends IOException {
        /**
         * HTTP status code of the refused request.
         */
        private final int status;

        public KsqlDbException(int status, String message) {
            super(message);
            this.status = status;
        }

        public int getStatus() {
            return status;
        }
    }
}
