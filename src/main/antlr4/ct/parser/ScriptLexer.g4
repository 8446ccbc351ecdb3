/*
 * Protocol Buffers version 3 tokens. The rule order fixes the token types that ScriptHighlighter
 * hard-codes: keywords 1-35, string literals 36, 37 and 53, other literals 54-56, IDENTIFIER 57
 * and the comments 59 and 60.
 */
lexer grammar ScriptLexer;

// keywords
SYNTAX : 'syntax' ;
IMPORT : 'import' ;
WEAK : 'weak' ;
PUBLIC : 'public' ;
PACKAGE : 'package' ;
OPTION : 'option' ;
OPTIONAL : 'optional' ;
REPEATED : 'repeated' ;
ONEOF : 'oneof' ;
MAP : 'map' ;
INT32 : 'int32' ;
INT64 : 'int64' ;
UINT32 : 'uint32' ;
UINT64 : 'uint64' ;
SINT32 : 'sint32' ;
SINT64 : 'sint64' ;
FIXED32 : 'fixed32' ;
FIXED64 : 'fixed64' ;
SFIXED32 : 'sfixed32' ;
SFIXED64 : 'sfixed64' ;
BOOL : 'bool' ;
STRING : 'string' ;
DOUBLE : 'double' ;
FLOAT : 'float' ;
BYTES : 'bytes' ;
RESERVED : 'reserved' ;
TO : 'to' ;
MAX : 'max' ;
ENUM : 'enum' ;
MESSAGE : 'message' ;
SERVICE : 'service' ;
EXTEND : 'extend' ;
RPC : 'rpc' ;
STREAM : 'stream' ;
RETURNS : 'returns' ;

// the syntax value, in either quote
PROTO3_LIT_SINGLE : '\'proto3\'' ;
PROTO3_LIT_DOUBLE : '"proto3"' ;

// punctuation
SEMI : ';' ;
EQ : '=' ;
LP : '(' ;
RP : ')' ;
LB : '[' ;
RB : ']' ;
LC : '{' ;
RC : '}' ;
LT : '<' ;
GT : '>' ;
DOT : '.' ;
COMMA : ',' ;
COLON : ':' ;
PLUS : '+' ;
MINUS : '-' ;

// literals
STR_LIT : '\'' CHAR_VALUE_SINGLE* '\'' | '"' CHAR_VALUE_DOUBLE* '"' ;
BOOL_LIT : 'true' | 'false' ;
FLOAT_LIT
    : DECIMALS '.' DECIMALS? EXPONENT?
    | DECIMALS EXPONENT
    | '.' DECIMALS EXPONENT?
    | 'inf'
    | 'nan'
    ;
INT_LIT : DECIMAL_LIT | OCTAL_LIT | HEX_LIT ;
IDENTIFIER : LETTER ( LETTER | DECIMAL_DIGIT )* ;

WS : [ \t\r\n\u000C]+ -> skip ;
// Comments reach the parser, which takes them wherever a statement may stand, so they are styled.
LINE_COMMENT : '//' ~[\r\n]* ;
COMMENT : '/*' .*? '*/' ;

fragment CHAR_VALUE_SINGLE : HEX_ESCAPE | OCT_ESCAPE | CHAR_ESCAPE | ~[\u0000\n\\'] ;
fragment CHAR_VALUE_DOUBLE : HEX_ESCAPE | OCT_ESCAPE | CHAR_ESCAPE | ~[\u0000\n\\"] ;
fragment HEX_ESCAPE : '\\' [xX] HEX_DIGIT HEX_DIGIT ;
fragment OCT_ESCAPE : '\\' OCTAL_DIGIT OCTAL_DIGIT OCTAL_DIGIT ;
fragment CHAR_ESCAPE : '\\' [abfnrtv\\'"] ;
fragment DECIMAL_LIT : [1-9] DECIMAL_DIGIT* ;
fragment OCTAL_LIT : '0' OCTAL_DIGIT* ;
fragment HEX_LIT : '0' [xX] HEX_DIGIT+ ;
fragment DECIMALS : DECIMAL_DIGIT+ ;
fragment EXPONENT : [eE] [+-]? DECIMALS ;
fragment LETTER : [A-Za-z_] ;
fragment DECIMAL_DIGIT : [0-9] ;
fragment OCTAL_DIGIT : [0-7] ;
fragment HEX_DIGIT : [0-9A-Fa-f] ;
