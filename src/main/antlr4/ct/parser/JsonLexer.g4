/*
 * JSON tokens (RFC 8259). The rule order fixes the token types that StatementHighlighter
 * colours by: 7 'true', 8 'false', 9 'null', 10 STRING, 11 NUMBER.
 */
lexer grammar JsonLexer;

LBRACE : '{' ;
COMMA : ',' ;
RBRACE : '}' ;
COLON : ':' ;
LBRACK : '[' ;
RBRACK : ']' ;
TRUE : 'true' ;
FALSE : 'false' ;
NULL : 'null' ;

STRING
    : '"' ( ESC | SAFE_CODE_POINT )* '"'
    ;

NUMBER
    : '-'? INT ( '.' [0-9]+ )? EXP?
    ;

WS
    : [ \t\n\r]+ -> skip
    ;

fragment ESC
    : '\\' ( ["\\/bfnrt] | UNICODE )
    ;

fragment UNICODE
    : 'u' HEX HEX HEX HEX
    ;

fragment HEX
    : [0-9a-fA-F]
    ;

fragment SAFE_CODE_POINT
    : ~ ["\\\u0000-\u001F]
    ;

fragment INT
    : '0'
    | [1-9] [0-9]*
    ;

fragment EXP
    : [Ee] [+\-]? [0-9]+
    ;
