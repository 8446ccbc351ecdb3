/*
 * YAML tokens for highlighting. Indentation is not tracked: each line is lexed on its own, and
 * flow collections ([...] and {...}) switch to FLOW mode, where ',' and brackets end a word.
 *
 * ValueTokenTypes.tokens (src/main/antlr4/imports) pins the types that ValueHighlighter
 * hard-codes: NUMBER=5, QUOTE=26 (opening and closing quote), WORD=29 (plain text and the
 * content of a quoted scalar). The other tokens are numbered after them.
 */
lexer grammar ValueLexer;

options {
    tokenVocab = ValueTokenTypes;
}

DIRECTIVE : '%' ~[\r\n]* ;
DOCUMENT_START : '---' ;
DOCUMENT_END : '...' ;
COMMENT : COMMENT_TEXT -> channel(HIDDEN) ;
WS : SPACE -> channel(HIDDEN) ;
NEWLINE : LINE_BREAK ;

NUMBER : NUMBER_TEXT ;
DATE : DATE_TEXT ;
TILDE : '~' ;
ANCHOR : '&' NAME_CHAR+ ;
ALIAS : '*' NAME_CHAR+ ;
TAG : '!' NAME_CHAR* ;

DASH : '-' ;
QUESTION : '?' ;
COLON : ':' ;
COMMA : ',' ;
LITERAL_BLOCK : '|' BLOCK_HEADER ;
FOLDED_BLOCK : '>' BLOCK_HEADER ;
LBRACK : '[' -> pushMode(FLOW) ;
LBRACE : '{' -> pushMode(FLOW) ;
RBRACK : ']' ;
RBRACE : '}' ;

QUOTE : '"' -> pushMode(DOUBLE_QUOTED) ;
SINGLE_QUOTE : ['] -> type(QUOTE), pushMode(SINGLE_QUOTED) ;

// A plain scalar in block context: may hold single spaces, ',' and brackets, and ':' or '#' when
// not followed or preceded by a space, so "key: a, b c" gives the key "key" and one word "a, b c".
WORD
    : WORD_START ( BLOCK_CHAR | ':'+ BLOCK_CHAR | [ \t]+ ( BLOCK_CHAR_NO_HASH | ':'+ BLOCK_CHAR ) )*
    ;

mode FLOW;

FLOW_COMMENT : COMMENT_TEXT -> type(COMMENT), channel(HIDDEN) ;
FLOW_WS : ( SPACE | LINE_BREAK ) -> type(WS), channel(HIDDEN) ;
FLOW_NUMBER : NUMBER_TEXT -> type(NUMBER) ;
FLOW_DATE : DATE_TEXT -> type(DATE) ;
FLOW_TILDE : '~' -> type(TILDE) ;
FLOW_ANCHOR : '&' NAME_CHAR+ -> type(ANCHOR) ;
FLOW_ALIAS : '*' NAME_CHAR+ -> type(ALIAS) ;
FLOW_TAG : '!' NAME_CHAR* -> type(TAG) ;
FLOW_QUESTION : '?' -> type(QUESTION) ;
FLOW_COLON : ':' -> type(COLON) ;
FLOW_COMMA : ',' -> type(COMMA) ;
FLOW_LBRACK : '[' -> type(LBRACK), pushMode(FLOW) ;
FLOW_LBRACE : '{' -> type(LBRACE), pushMode(FLOW) ;
FLOW_RBRACK : ']' -> type(RBRACK), popMode ;
FLOW_RBRACE : '}' -> type(RBRACE), popMode ;
FLOW_QUOTE : '"' -> type(QUOTE), pushMode(DOUBLE_QUOTED) ;
FLOW_SINGLE_QUOTE : ['] -> type(QUOTE), pushMode(SINGLE_QUOTED) ;

// In flow context ',' and brackets end a word, and a word does not start with ':'.
FLOW_WORD
    : FLOW_WORD_START ( FLOW_CHAR | ':'+ FLOW_CHAR | [ \t]+ ( FLOW_CHAR_NO_HASH | ':'+ FLOW_CHAR ) )* -> type(WORD)
    ;

mode DOUBLE_QUOTED;

DOUBLE_QUOTED_TEXT : ( ~["\\] | '\\' . )+ -> type(WORD) ;
DOUBLE_QUOTED_END : '"' -> type(QUOTE), popMode ;

mode SINGLE_QUOTED;

SINGLE_QUOTED_TEXT : ( ~['] | '\'\'' )+ -> type(WORD) ;
SINGLE_QUOTED_END : ['] -> type(QUOTE), popMode ;

fragment COMMENT_TEXT : '#' ~[\r\n]* ;
fragment SPACE : [ \t]+ ;
fragment LINE_BREAK : '\r'? '\n' | '\r' ;

fragment NUMBER_TEXT
    : [-+]? ( DIGITS ( '.' [0-9_]* )? EXPONENT? | '.' DIGITS EXPONENT? )
    | '0o' [0-7]+
    | '0x' [0-9a-fA-F]+
    | [-+]? '.' ( 'inf' | 'Inf' | 'INF' )
    | '.' ( 'nan' | 'NaN' | 'NAN' )
    ;

fragment DATE_TEXT
    : [0-9] [0-9] [0-9] [0-9] '-' [0-9] [0-9]? '-' [0-9] [0-9]?
      ( [Tt] [0-9] [0-9]? ':' [0-9] [0-9] ':' [0-9] [0-9] ( '.' [0-9]+ )? ( [Zz] | [-+] [0-9] [0-9]? ( ':' [0-9] [0-9] )? )? )?
    ;

fragment DIGITS : [0-9] [0-9_]* ;
fragment EXPONENT : [eE] [-+]? [0-9]+ ;
fragment BLOCK_HEADER : [-+]? [1-9]? | [1-9] [-+] ;

fragment NAME_CHAR : ~[ \t\r\n,[\]{}] ;

fragment WORD_START
    : ~[-?:,[\]{}#&*!|>'"%~ \t\r\n]
    | [-?:] ~[ \t\r\n]
    | '~' ~[ \t\r\n]
    ;

fragment BLOCK_CHAR : ~[: \t\r\n] ;
fragment BLOCK_CHAR_NO_HASH : ~[:# \t\r\n] ;

fragment FLOW_WORD_START
    : ~[-?:,[\]{}#&*!|>'"%~ \t\r\n]
    | [-?] ~[ \t\r\n,[\]{}]
    | '~' ~[ \t\r\n,[\]{}]
    ;

fragment FLOW_CHAR : ~[:,[\]{} \t\r\n] ;
fragment FLOW_CHAR_NO_HASH : ~[:#,[\]{} \t\r\n] ;
