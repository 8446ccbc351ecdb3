package ct.parser;

/**
 * Listener over the Sql (ksqlDB) grammar. Highlighting works on the generic callbacks alone
 * (visitTerminal, visitErrorNode), so every callback does nothing here.
 */
public class SqlBaseListener extends SqlParserBaseListener {
}
