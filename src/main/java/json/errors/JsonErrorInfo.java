/*
 * Immutable holder of one JSON parse failure, with a Lombok getter per field and a constructor
 * taking all four in declaration order.
 */
package json.errors;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Where and why a JSON text failed to parse; line and column start at 1, and are 0 when unknown.
 */
@Getter
@AllArgsConstructor
public class JsonErrorInfo {
    private final int lineNumber;
    private final int columnNumber;
    private final String message;
    private final String detail;
}
