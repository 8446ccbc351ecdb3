/*
 * Adapts the Expression parser's base listener so that subclasses override three named hooks
 * instead of rule callbacks. Each override forwards its context unchanged, and all other callbacks
 * keep their inherited behavior.
 */
package ct.parser;

/**
 * Listener over the Expression (XML) grammar whose rule callbacks call the mark hooks in text
 * order: markFirstKeyword on entering an element (opening tag), markLiterals on entering an
 * attribute, markSecondKeyword on leaving the element (closing tag, after the content). The hooks
 * do nothing here.
 */
public class ExpressionBaseListener extends ExpressionParserBaseListener {

    /**
     * Gets the same CommandContext that markSecondKeyword later gets for that element, so a
     * subclass can pair the two.
     */
    public void markFirstKeyword(ExpressionParser.CommandContext ctx) {}

    public void markSecondKeyword(ExpressionParser.CommandContext ctx) {}

    public void markLiterals(ExpressionParser.PropertyContext ctx) {}

    @Override
    public void enterCommand(ExpressionParser.CommandContext ctx) {
        markFirstKeyword(ctx);
    }

    @Override
    public void exitCommand(ExpressionParser.CommandContext ctx) {
        markSecondKeyword(ctx);
    }

    @Override
    public void enterProperty(ExpressionParser.PropertyContext ctx) {
        markLiterals(ctx);
    }
}
