/*
 * Forwards the Script parser's enterConstant callback to one hook, so a subclass reacts to enum
 * elements without overriding the parser listener; other callbacks keep their inherited behavior.
 */
package ct.parser;

/**
 * Listener over the Script (Protobuf 3) grammar whose rule callbacks call the mark hook on
 * entering an enum element, before its tokens are visited. The hook does nothing here.
 */
public class ScriptBaseListener extends ScriptParserBaseListener {

    /**
     * Called on entering an enum element; declaration() is set when the element is an enum value.
     */
    public void markConstant(ScriptParser.ConstantContext ctx) {}

    @Override
    public void enterConstant(ScriptParser.ConstantContext ctx) {
        markConstant(ctx);
    }
}
