/*
 * Checks how KsqlDbClient.toResult turns a parsed server answer into columns and rows. A list
 * answer yields one row per array item, with the item's field names as columns. A status answer
 * yields a single row of its own top-level fields, leaving out @type and warnings.
 */
package ct.ksqldb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;

import ct.ksqldb.results.ExecutionResult;

import org.junit.jupiter.api.Test;

/**
 * How a statement's answer becomes a result table.
 */
class KsqlDbClientTest {

    private static final ObjectMapper JSON = new ObjectMapper();

    @Test
    void listAnswerGivesOneRowPerItem() throws Exception {
        ExecutionResult result = KsqlDbClient.toResult(JSON.readTree("""
                {"@type":"streams","statementText":"LIST STREAMS;","warnings":[],
                 "streams":[{"name":"A","topic":"a"},{"name":"B","topic":"b"}]}"""));

        assertEquals(java.util.List.of("name", "topic"), result.getColumnNames());
        // Row 1 is the second stream, and column 0 is its name.
        assertEquals("B", result.getRows().get(1).get(0).asText());
    }

    @Test
    void statusAnswerGivesItsFieldsAsOneRow() throws Exception {
        ExecutionResult result = KsqlDbClient.toResult(JSON.readTree("""
                {"@type":"currentStatus","statementText":"DROP STREAM A;","warnings":[],
                 "commandStatus":{"status":"SUCCESS","message":"dropped"}}"""));

        assertEquals(java.util.List.of("statementText", "commandStatus"), result.getColumnNames());
        assertEquals(1, result.getRows().size());
        // Column 1 holds commandStatus as a JSON object, so path reaches its message field.
        assertEquals("dropped", result.getRows().get(0).get(1).path("message").asText());
    }
}
