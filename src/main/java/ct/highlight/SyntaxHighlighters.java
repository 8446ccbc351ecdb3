/*
 * Builds five text-to-spans functions that all follow one sequence. Each lexes the text, parses
 * the grammar's start rule into a tree, walks it with a fresh listener sized to the text, and
 * takes that listener's spans. Lexer and parser error listeners are removed, so malformed text
 * still yields a tree and spans and nothing is printed. Empty text short-circuits to a single
 * zero-length unstyled span. Only the SQL function reads its input through an upper-casing stream.
 */
package ct.highlight;

import ct.parser.ExpressionLexer;
import ct.parser.ExpressionParser;
import ct.parser.JsonLexer;
import json.parser.JsonParser;
import ct.parser.ScriptLexer;
import ct.parser.ScriptParser;
import ct.parser.SqlLexer;
import ct.parser.SqlParser;
import ct.parser.ValueLexer;
import ct.parser.ValueParser;

import java.util.Collection;
import java.util.Collections;
import java.util.function.Function;

import lombok.RequiredArgsConstructor;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.IntStream;
import org.antlr.v4.runtime.misc.Interval;
import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.fxmisc.richtext.model.StyleSpans;
import org.fxmisc.richtext.model.StyleSpansBuilder;

/**
 * Each function maps area text to style spans covering the whole text. The grammar and listener
 * are the ones named in each body: jsonHighlighter, for example, parses with JsonParser and styles
 * with StatementHighlighter.
 */
public final class SyntaxHighlighters {
    public static final Function<String, StyleSpans<Collection<String>>> jsonHighlighter = text -> {
        StyleSpans<Collection<String>> result;
        if (!text.isEmpty()) {
            JsonLexer lexer = new JsonLexer(CharStreams.fromString(text));
            // Clearing the listeners drops ANTLR's default console listener, so syntax errors made
            // while typing are neither printed nor reported. The parser recovers and still returns
            // a tree.
            lexer.getErrorListeners().clear();
            JsonParser parser = new JsonParser(new CommonTokenStream(lexer));
            parser.getErrorListeners().clear();
            parser.setBuildParseTree(true);
            JsonParser.JsonContext tree = parser.json();

            ParseTreeWalker walker = new ParseTreeWalker();
            // The listener gets the full text length so that its final gap ends exactly at the end
            // of the text.
            StatementHighlighter listener = new StatementHighlighter(text.length());

            walker.walk(listener, tree);

            // toSpans is called once, after the walk has appended every styled token.
            result = listener.toSpans();
        } else {
            // Empty text skips parsing. One zero-length span is added because the builder needs at
            // least one span before create.
            StyleSpansBuilder<Collection<String>> builder = new StyleSpansBuilder<>();
            builder.add(Collections.emptyList(), 0);
            result = builder.create();
        }

        return result;
    };
    /**
     * Same sequence as jsonHighlighter, using the Value grammar's root rule and a
     * ValueHighlighter.
     */
    public static final Function<String, StyleSpans<Collection<String>>> yamlHighlighter = text -> {
        StyleSpans<Collection<String>> result;
        if (!text.isEmpty()) {
            ValueLexer lexer = new ValueLexer(CharStreams.fromString(text));
            lexer.getErrorListeners().clear();
            ValueParser parser = new ValueParser(new CommonTokenStream(lexer));
            parser.getErrorListeners().clear();
            parser.setBuildParseTree(true);
            ValueParser.RootContext tree = parser.root();

            ParseTreeWalker walker = new ParseTreeWalker();
            ValueHighlighter listener = new ValueHighlighter(text.length());

            walker.walk(listener, tree);

            result = listener.toSpans();
        } else {
            StyleSpansBuilder<Collection<String>> builder = new StyleSpansBuilder<>();
            builder.add(Collections.emptyList(), 0);
            result = builder.create();
        }

        return result;
    };
    /**
     * Same sequence, using the Expression grammar and an ExpressionHighlighter.
     */
    public static final Function<String, StyleSpans<Collection<String>>> xmlHighlighter = text -> {
        StyleSpans<Collection<String>> result;
        if (!text.isEmpty()) {
            ExpressionLexer lexer = new ExpressionLexer(CharStreams.fromString(text));
            lexer.getErrorListeners().clear();
            ExpressionParser parser = new ExpressionParser(new CommonTokenStream(lexer));
            parser.getErrorListeners().clear();
            parser.setBuildParseTree(true);
            ExpressionParser.RootContext tree = parser.root();

            ParseTreeWalker walker = new ParseTreeWalker();
            ExpressionHighlighter listener = new ExpressionHighlighter(text.length());

            walker.walk(listener, tree);

            result = listener.toSpans();
        } else {
            StyleSpansBuilder<Collection<String>> builder = new StyleSpansBuilder<>();
            builder.add(Collections.emptyList(), 0);
            result = builder.create();
        }

        return result;
    };
    /**
     * Same sequence, using the Script grammar and a ScriptHighlighter.
     */
    public static final Function<String, StyleSpans<Collection<String>>> protobufHighlighter = text -> {
        StyleSpans<Collection<String>> result;
        if (!text.isEmpty()) {
            ScriptLexer lexer = new ScriptLexer(CharStreams.fromString(text));
            lexer.getErrorListeners().clear();
            ScriptParser parser = new ScriptParser(new CommonTokenStream(lexer));
            parser.getErrorListeners().clear();
            parser.setBuildParseTree(true);
            ScriptParser.RootContext tree = parser.root();

            ParseTreeWalker walker = new ParseTreeWalker();
            ScriptHighlighter listener = new ScriptHighlighter(text.length());

            walker.walk(listener, tree);

            result = listener.toSpans();
        } else {
            StyleSpansBuilder<Collection<String>> builder = new StyleSpansBuilder<>();
            builder.add(Collections.emptyList(), 0);
            result = builder.create();
        }

        return result;
    };

    public static final Function<String, StyleSpans<Collection<String>>> ksqlHighlighter = text -> {
        StyleSpans<Collection<String>> result;
        if (!text.isEmpty()) {
            // The lexer sees upper-cased characters and so matches keywords in any case, while
            // token text still comes from the original characters.
            SqlLexer lexer = new SqlLexer(UpperCaseCharStream.upperCase(CharStreams.fromString(text)));
            lexer.getErrorListeners().clear();
            SqlParser parser = new SqlParser(new CommonTokenStream(lexer));
            parser.getErrorListeners().clear();
            parser.setBuildParseTree(true);
            SqlParser.RootContext tree = parser.root();

            ParseTreeWalker walker = new ParseTreeWalker();
            KeywordHighlighter listener = new KeywordHighlighter(text.length());

            walker.walk(listener, tree);

            result = listener.toSpans();
        } else {
            StyleSpansBuilder<Collection<String>> builder = new StyleSpansBuilder<>();
            builder.add(Collections.emptyList(), 0);
            result = builder.create();
        }

        return result;
    };

    /**
     * Delegating char stream; the variant from {@link #upperCase(CharStream)} reports
     * lookahead characters in upper case so the lexer matches case-insensitively.
     */
    @RequiredArgsConstructor
    public static class UpperCaseCharStream implements CharStream {
        /**
         * The wrapped stream that every call is forwarded to.
         */
        final CharStream delegate;

        /**
         * Returns an anonymous subclass whose LA upper-cases. Every other method, getText
         * included, is forwarded unchanged, so token text keeps its original case.
         */
        public static UpperCaseCharStream upperCase(CharStream parent) {
            return new UpperCaseCharStream(parent) {
                @Override
                public final int LA(int i) {
                    int result;
                    // 0 and EOF (-1) are not characters and pass through unchanged. Any other code
                    // point is upper-cased; for example, 97 ('a') becomes 65 ('A').
                    switch (result = delegate.LA(i)) {
                        case 0:
                        case IntStream.EOF:
                            return result;
                        default:
                            return Character.toUpperCase(result);
                    }
                }
            };
        }

        @Override
        public String getText(Interval interval) {
            return delegate.getText(interval);
        }

        @Override
        public void consume() {
            delegate.consume();
        }

        /**
         * The base class passes lookahead through unchanged; only the subclass returned by
         * upperCase changes case.
         */
        @Override
        public int LA(int i) {
            return delegate.LA(i);
        }

        @Override
        public int mark() {
            return delegate.mark();
        }

        @Override
        public void release(int marker) {
            delegate.release(marker);
        }

        @Override
        public int index() {
            return delegate.index();
        }

        @Override
        public void seek(int index) {
            // seek and consume move the delegate itself, so the wrapper keeps no position of its
            // own.
            delegate.seek(index);
        }

        @Override
        public int size() {
            return delegate.size();
        }

        @Override
        public String getSourceName() {
            return delegate.getSourceName();
        }
    }
}
