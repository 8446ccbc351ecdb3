// Stand-in for the ksqlDB Java client's Row (io.confluent.ksql.api.client), which is not served by
// the registries here: only the members the program calls. Own code.
package io.confluent.ksql.api.client;

import java.util.List;

/**
 * One row of a query result: the column names of the query and this row's values.
 */
public class Row {

    private final List<String> columnNames;
    private final KsqlArray values;

    public Row(List<String> columnNames, KsqlArray values) {
        this.columnNames = columnNames;
        this.values = values;
    }

    public List<String> columnNames() {
        return columnNames;
    }

    public KsqlArray values() {
        return values;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Row other && columnNames.equals(other.columnNames) && values.equals(other.values);
    }

    @Override
    public int hashCode() {
        return 31 * columnNames.hashCode() + values.hashCode();
    }
}
