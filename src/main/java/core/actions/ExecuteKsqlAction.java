/*
 * Sends the editor's KSQL to the ksqlDB server named by ksqlDbName on the given cluster. execute
 * trims the text, parses the stream properties as JSON and then picks a path with the QUERY
 * pattern. runQuery opens a QueryExecution, publishes it and streams its rows on a background
 * task, while runStatement posts the statement once and publishes its result. Failures on either
 * path are logged and shown by the notifier.
 */
package core.actions;

import com.brabevex.common.javafx.gui.util.BackgroundTask;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.command.MenuCommand;

import core.ksql.QueryEvent;
import core.ksql.QueryExecution;

import ct.ksqldb.results.ExecutionResult;

import java.awt.Toolkit;
import java.io.IOException;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import io.confluent.ksql.api.client.Row;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;

import lombok.extern.slf4j.Slf4j;

/**
 * Runs the editor's KSQL on the ksqlDB server: a SELECT as a query whose rows stream into the
 * results, any other statement on /ksql with its result shown as a table.
 */
@Slf4j
public class ExecuteKsqlAction extends MenuCommand<ExecuteKsqlAction> {

    /**
     * One parser shared by all instances, used only to read the stream properties text into a
     * tree.
     */
    private static final ObjectMapper JSON = new ObjectMapper();
    /**
     * Case-insensitive and dot-all, it skips whole lines that start with -- and then needs the
     * word SELECT. "-- latest\nselect * from orders emit changes;" is a query, while "SELECTION
     * ..." and "SHOW STREAMS;" go to runStatement.
     */
    private static final Pattern QUERY = Pattern.compile("(?is)^(\\s*--[^\\n]*\\n)*\\s*SELECT\\b.*");

    private final AppContext appContext;
    private final ClusterContext clusterContext;
    private final StringProperty ksqlDbName;
    private final StringProperty sql;
    private final StringProperty streamProperties;
    private final ObjectProperty<QueryExecution> selectedRecord;
    private final BooleanProperty soundsActive;
    private final ObjectProperty<QueryEvent> selectedEntry;
    /**
     * Time of the last beep in epoch milliseconds; it is 0 at start, so the first row always beeps
     * while sounds are on.
     */
    private long lastSound;

    public ExecuteKsqlAction(Node owner, AppContext appContext, ClusterContext clusterContext,
                             StringProperty ksqlDbName, StringProperty sql, StringProperty streamProperties,
                             ObjectProperty<QueryExecution> selectedRecord, BooleanProperty soundsActive,
                             ObjectProperty<QueryEvent> selectedEntry) {
        super(owner);
        this.appContext = appContext;
        this.clusterContext = clusterContext;
        this.ksqlDbName = ksqlDbName;
        this.sql = sql;
        this.streamProperties = streamProperties;
        this.selectedRecord = selectedRecord;
        this.soundsActive = soundsActive;
        this.selectedEntry = selectedEntry;
        // The action is enabled only while the editor text is not empty.
        executable.bind(sql.isNotEmpty());
    }

    @Override
    public void execute() {
        String statement = sql.get().trim();
        JsonNode properties;
        try {
            // Invalid JSON stops here with an error message, before any server is contacted.
            properties = JSON.readTree(streamProperties.get());
        } catch (IOException e) {
            appContext.getNotifier().showError(getWindow(), Localizer.translate("Invalid stream properties"), e.getMessage(), e);
            return;
        }
        if (QUERY.matcher(statement).matches()) {
            runQuery(statement, properties);
        } else {
            runStatement(statement, properties);
        }
    }

    private void runQuery(String statement, JsonNode properties) {
        QueryExecution execution;
        try {
            // If connecting throws, the error is shown and neither selectedRecord nor
            // selectedEntry changes.
            execution = new QueryExecution(appContext.getKsqlDbClient().connect(clusterContext, ksqlDbName.get()), statement, properties);
        } catch (IOException e) {
            appContext.getNotifier().showError(getWindow(), Localizer.translate("Error executing query"), e.getMessage(), e);
            return;
        }
        // The execution is published before its task is submitted, so views bound to
        // selectedRecord have it while rows arrive.
        selectedRecord.set(execution);
        // the results view takes the rows first; then the rows are announced, if asked
        selectedEntry.set(QueryEvent.ofQuery(execution));
        Consumer<Row> shown = execution.getOnRow();
        // The wrapper is installed before run is called, so no early row skips announce; the
        // existing handler still runs first for every row.
        execution.setOnRow(shown.andThen(row -> announce()));
        BackgroundTask<Void> task = BackgroundTask
                .<Void>of(() -> {
                    execution.run();
                    return null;
                })
                .onError(error -> {
                    log.error("Query failed: {}", statement, error);
                    appContext.getNotifier().showError(getWindow(), Localizer.translate("Error executing query"), error.getMessage(), error);
                })
                .onSuccess(done -> appContext.getNotifier().showStatus(Localizer.translate("Query %0 ended", execution.getQueryId())));
        appContext.getTaskRunner().submit(task);
    }

    private void runStatement(String statement, JsonNode properties) {
        // The reply passes through throwIfError before its value is taken, so whatever that throws
        // ends in onError and no entry is published. On success the statement and its
        // ExecutionResult become the selected entry.
        BackgroundTask<ExecutionResult> task = BackgroundTask
                .of(() -> appContext.getKsqlDbClient()
                        .executeStatement(clusterContext, ksqlDbName.get(), statement, properties).throwIfError().getValue())
                .onError(error -> {
                    log.error("Statement failed: {}", statement, error);
                    appContext.getNotifier().showError(getWindow(), Localizer.translate("Error executing statement"), error.getMessage(), error);
                })
                .onSuccess(result -> selectedEntry.set(QueryEvent.ofStatement(statement, result)));
        appContext.getTaskRunner().run(Localizer.translate("Executing KSQL..."), task, true);
    }

    /**
     * A short sound for arriving rows, at most once a second, while sounds are on.
     */
    private void announce() {
        long now = System.currentTimeMillis();
        // After a beep at t, a row at t+400 is silent and one at t+1200 beeps, since only gaps
        // over 1000 ms count; while muted, lastSound is not updated.
        if (soundsActive.get() && now - lastSound > 1000) {
            lastSound = now;
            Toolkit.getDefaultToolkit().beep();
        }
    }
}
