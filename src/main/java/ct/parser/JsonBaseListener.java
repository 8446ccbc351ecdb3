/*
 * Forwards the Json parser's enterPair and enterValue callbacks to two hooks, so a subclass deals
 * only with keys and values. Nothing is forwarded on exit, and every other callback keeps its
 * inherited behavior.
 */
package ct.parser;

import json.parser.JsonParser;
import json.parser.JsonParserBaseListener;

/**
 * Listener over the Json grammar whose rule callbacks call the mark hooks in text order: a pair's
 * key on entering the pair, a value on entering the value. The hooks do nothing here.
 */
public class JsonBaseListener extends JsonParserBaseListener {

    /**
     * Called on entering a pair, before its key is visited.
     */
    public void markKeyword(JsonParser.PairContext ctx) {}

    /**
     * Called on entering a value, before any of its tokens is visited.
     */
    public void markLiteral(JsonParser.ValueContext ctx) {}

    @Override
    public void enterPair(JsonParser.PairContext ctx) {
        markKeyword(ctx);
    }

    @Override
    public void enterValue(JsonParser.ValueContext ctx) {
        markLiteral(ctx);
    }
}
