/*
 * Maps three Value parser enter callbacks one-to-one onto hooks named by role, so a subclass
 * handles keys, scalars and literals by overriding only those. Nothing is forwarded on exit, and
 * every other callback keeps its inherited behavior.
 */
package ct.parser;

/**
 * Listener over the Value (YAML) grammar whose rule callbacks call the mark hooks in text order,
 * each on entering its rule. The hooks do nothing here.
 */
public class ValueBaseListener extends ValueParserBaseListener {

    /**
     * Called on entering the key of a pair.
     */
    public void markKeyword(ValueParser.KeyContext ctx) {}

    /**
     * Called on entering a plain or quoted scalar.
     */
    public void markQuoted(ValueParser.ScalarContext ctx) {}

    /**
     * Called on entering a number, date, anchor, alias, tag or '~'.
     */
    public void markLiteral(ValueParser.LiteralContext ctx) {}

    @Override
    public void enterKey(ValueParser.KeyContext ctx) {
        markKeyword(ctx);
    }

    @Override
    public void enterScalar(ValueParser.ScalarContext ctx) {
        markQuoted(ctx);
    }

    @Override
    public void enterLiteral(ValueParser.LiteralContext ctx) {
        markLiteral(ctx);
    }
}
