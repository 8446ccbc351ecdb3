/*
 * Runs one ksqlDB query over HTTP and streams its answer line by line. run() opens the call,
 * parses each non-blank line as JSON and hands it to read(), which records the header, turns
 * arrays into rows for onRow, or throws an error sent within the stream. The header callback and
 * the running flag are delivered on the FX thread, rows on the reading thread. cancel() may come
 * from any thread: it marks the run and cancels the HTTP call, and run() then ends quietly instead
 * of throwing.
 */
package core.ksql;

import com.brabevex.common.javafx.gui.util.FxRunner;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import ct.ksqldb.KsqlDbConnection;

import io.confluent.ksql.api.client.Client;
import io.confluent.ksql.api.client.KsqlArray;
import io.confluent.ksql.api.client.Row;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

import okhttp3.Call;
import okhttp3.Response;

/**
 * One run of a query on /query-stream: its id once the server has answered, the columns, and the
 * rows handed to the listener as they arrive. A push query runs until it is cancelled or closed.
 */
@Slf4j
public class QueryExecution {

    private static final ObjectMapper JSON = new ObjectMapper();

    private final KsqlDbConnection client;
    private final String sql;
    private final JsonNode properties;

    @Getter
    private volatile String queryId;
    /**
     * Empty until the header arrives, so rows read before it get no column names. It is replaced
     * with an unmodifiable copy and never changed in place.
     */
    private volatile List<String> columnNames = List.of();
    /**
     * Set by run() on the reading thread and read by cancel() on another thread, hence volatile.
     */
    private volatile Call call;
    private volatile boolean cancelled;

    /**
     * Runs on the FX thread with the column names once the server has answered.
     */
    @Setter
    private volatile Consumer<List<String>> onHeader = names -> {
    };
    /**
     * Runs on the reading thread for each row.
     */
    @Getter
    @Setter
    private volatile Consumer<Row> onRow = row -> {
    };

    private final BooleanProperty running = new SimpleBooleanProperty(false);

    public QueryExecution(KsqlDbConnection client, String sql, JsonNode properties) {
        this.client = client;
        this.sql = sql;
        this.properties = properties;
    }

    public Client getClient() {
        return client;
    }

    public String getSql() {
        return sql;
    }

    /**
     * True while rows are being read, changed on the FX thread.
     */
    public BooleanProperty runningProperty() {
        return running;
    }

    /**
     * Sends the query and reads its rows until the server ends the stream or the query is
     * cancelled; throws the server's error.
     */
    public void run() throws IOException {
        FxRunner.runOnFxThread(() -> running.set(true));
        try {
            call = client.openQuery(sql, properties);
            // A cancel that came before the call was stored had nothing to cancel, so the request
            // is never sent.
            if (cancelled) {
                return;
            }
            try (Response response = call.execute()) {
                if (!response.isSuccessful()) {
                    throw new KsqlDbConnection.KsqlDbException(response.code(),
                            KsqlDbConnection.errorMessage(response.code(), response.body().string()));
                }
                // The body is read as one JSON document per line.
                BufferedReader reader = new BufferedReader(new InputStreamReader(response.body().byteStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    if (!line.isBlank()) {
                        read(JSON.readTree(line));
                    }
                }
            }
        } catch (IOException e) {
            // Cancelling the call makes the pending read fail with an IOException; after cancel()
            // that is the expected end, not an error.
            if (!cancelled) {
                throw e;
            }
        } finally {
            // Cleared on every exit, including an error or a cancel, so state bound to the flag
            // does not stay running.
            FxRunner.runOnFxThread(() -> running.set(false));
        }
    }

    /**
     * Classifies one parsed line; an object with neither queryId nor message, or any other kind of
     * node, is skipped.
     */
    private void read(JsonNode node) throws IOException {
        // For example, {"queryId":"q1","columnNames":["A","B"]} sets queryId to q1 and the names
        // to [A, B].
        if (node.isObject() && node.has("queryId")) {
            queryId = node.get("queryId").asText();
            List<String> names = new ArrayList<>();
            node.path("columnNames").forEach(name -> names.add(name.asText()));
            columnNames = List.copyOf(names);
            FxRunner.runOnFxThread(() -> onHeader.accept(columnNames));
        } else if (node.isArray()) {
            List<Object> values = new ArrayList<>();
            for (JsonNode value : node) {
                // Jackson turns each value into a plain Java object: String, Number, Boolean,
                // List, Map or null.
                values.add(JSON.treeToValue(value, Object.class));
            }
            // Rows use the names known at this moment; with [A, B] and the line [1,"x"], the row
            // maps A to 1 and B to "x".
            onRow.accept(new Row(columnNames, new KsqlArray(values)));
        } else if (node.isObject() && node.has("message")) {
            // an error the server sends within the stream
            throw new KsqlDbConnection.KsqlDbException(500, node.get("message").asText());
        }
    }

    /**
     * Stops reading here; the server is told separately (Stop Stream closes the query there).
     */
    public void cancel() {
        cancelled = true;
        // Reads the field once, so the null check and the cancel use the same call.
        Call current = call;
        if (current != null) {
            current.cancel();
        }
    }
}
