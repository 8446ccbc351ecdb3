/*
 * Holds a statement's result as a table: column names and rows of JSON values.
 */
package ct.ksqldb.results;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A statement's result as a table: column names and rows of JSON values.
 */
@Getter
@AllArgsConstructor
public class ExecutionResult {
    private final List<String> columnNames;
    /**
     * Each row holds one value per column, in the order of columnNames.
     */
    private final List<List<JsonNode>> rows;
}
