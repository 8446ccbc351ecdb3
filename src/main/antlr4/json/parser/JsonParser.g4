/*
 * JSON documents. The tokens come from ct.parser.JsonLexer; the hand-written
 * ct.parser.JsonBaseListener turns the rule callbacks into the mark* hooks.
 */
parser grammar JsonParser;

options {
    tokenVocab = JsonLexer;
}

json
    : value EOF
    ;

obj
    : '{' pair ( ',' pair )* '}'
    | '{' '}'
    ;

pair
    : STRING ':' value
    ;

arr
    : '[' value ( ',' value )* ']'
    | '[' ']'
    ;

value
    : STRING
    | NUMBER
    | obj
    | arr
    | 'true'
    | 'false'
    | 'null'
    ;
