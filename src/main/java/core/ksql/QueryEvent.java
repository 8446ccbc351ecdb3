/*
 * Pairs the SQL run from the editor with what it produced: a finished statement carries its
 * result, a query carries its live execution. The private constructor means only the two factories
 * create instances, and each leaves the other field null.
 */
package core.ksql;

import ct.ksqldb.results.ExecutionResult;

import lombok.Getter;

/**
 * One execution from the editor: a statement with its result, or a query with its running
 * execution.
 */
@Getter
public class QueryEvent {

    private final String sql;
    private final ExecutionResult result;
    private final QueryExecution execution;

    private QueryEvent(String sql, ExecutionResult result, QueryExecution execution) {
        this.sql = sql;
        this.result = result;
        this.execution = execution;
    }

    public static QueryEvent ofStatement(String sql, ExecutionResult result) {
        return new QueryEvent(sql, result, null);
    }

    /**
     * Takes the SQL from the execution, so the event and the execution always agree on it.
     */
    public static QueryEvent ofQuery(QueryExecution execution) {
        return new QueryEvent(execution.getSql(), null, execution);
    }
}
