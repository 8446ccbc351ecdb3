/*
 * ksqlDB statement tokens. SyntaxHighlighters feeds the lexer upper-cased lookahead, so keywords
 * are written in upper case and match in any case.
 *
 * SqlTokenTypes.tokens (src/main/antlr4/imports) pins the types that KeywordHighlighter
 * hard-codes: STRING=168, INTEGER_VALUE=169, DECIMAL_VALUE=170, FLOATING_POINT_VALUE=171,
 * IDENTIFIER=172. The other tokens are numbered after them. A token whose literal is all letters
 * counts as a keyword for the highlighter, so only keyword rules are plain words.
 */
lexer grammar SqlLexer;

options {
    tokenVocab = SqlTokenTypes;
}

SELECT : 'SELECT' ;
FROM : 'FROM' ;
AS : 'AS' ;
ALL : 'ALL' ;
DISTINCT : 'DISTINCT' ;
WHERE : 'WHERE' ;
WITHIN : 'WITHIN' ;
WINDOW : 'WINDOW' ;
GROUP : 'GROUP' ;
BY : 'BY' ;
HAVING : 'HAVING' ;
LIMIT : 'LIMIT' ;
AT : 'AT' ;
OR : 'OR' ;
AND : 'AND' ;
IN : 'IN' ;
NOT : 'NOT' ;
EXISTS : 'EXISTS' ;
BETWEEN : 'BETWEEN' ;
LIKE : 'LIKE' ;
ESCAPE : 'ESCAPE' ;
IS : 'IS' ;
NULL : 'NULL' ;
TRUE : 'TRUE' ;
FALSE : 'FALSE' ;
CASE : 'CASE' ;
WHEN : 'WHEN' ;
THEN : 'THEN' ;
ELSE : 'ELSE' ;
END : 'END' ;
CAST : 'CAST' ;
JOIN : 'JOIN' ;
FULL : 'FULL' ;
OUTER : 'OUTER' ;
INNER : 'INNER' ;
LEFT : 'LEFT' ;
RIGHT : 'RIGHT' ;
ON : 'ON' ;
PARTITION : 'PARTITION' ;
EMIT : 'EMIT' ;
CHANGES : 'CHANGES' ;
FINAL : 'FINAL' ;
TUMBLING : 'TUMBLING' ;
HOPPING : 'HOPPING' ;
SESSION : 'SESSION' ;
SIZE : 'SIZE' ;
ADVANCE : 'ADVANCE' ;
RETENTION : 'RETENTION' ;
GRACE : 'GRACE' ;
PERIOD : 'PERIOD' ;
YEAR : 'YEAR' ;
YEARS : 'YEARS' ;
MONTH : 'MONTH' ;
MONTHS : 'MONTHS' ;
DAY : 'DAY' ;
DAYS : 'DAYS' ;
HOUR : 'HOUR' ;
HOURS : 'HOURS' ;
MINUTE : 'MINUTE' ;
MINUTES : 'MINUTES' ;
SECOND : 'SECOND' ;
SECONDS : 'SECONDS' ;
MILLISECOND : 'MILLISECOND' ;
MILLISECONDS : 'MILLISECONDS' ;
CREATE : 'CREATE' ;
REPLACE : 'REPLACE' ;
TABLE : 'TABLE' ;
TABLES : 'TABLES' ;
STREAM : 'STREAM' ;
STREAMS : 'STREAMS' ;
TOPIC : 'TOPIC' ;
TOPICS : 'TOPICS' ;
SOURCE : 'SOURCE' ;
SINK : 'SINK' ;
CONNECTOR : 'CONNECTOR' ;
CONNECTORS : 'CONNECTORS' ;
TYPE : 'TYPE' ;
TYPES : 'TYPES' ;
WITH : 'WITH' ;
VALUES : 'VALUES' ;
INSERT : 'INSERT' ;
INTO : 'INTO' ;
DROP : 'DROP' ;
DELETE : 'DELETE' ;
ALTER : 'ALTER' ;
ADD : 'ADD' ;
COLUMN : 'COLUMN' ;
IF : 'IF' ;
KEY : 'KEY' ;
PRIMARY : 'PRIMARY' ;
HEADER : 'HEADER' ;
HEADERS : 'HEADERS' ;
ARRAY : 'ARRAY' ;
MAP : 'MAP' ;
STRUCT : 'STRUCT' ;
DECIMAL : 'DECIMAL' ;
LIST : 'LIST' ;
SHOW : 'SHOW' ;
DESCRIBE : 'DESCRIBE' ;
EXTENDED : 'EXTENDED' ;
EXPLAIN : 'EXPLAIN' ;
PRINT : 'PRINT' ;
BEGINNING : 'BEGINNING' ;
INTERVAL : 'INTERVAL' ;
QUERY : 'QUERY' ;
QUERIES : 'QUERIES' ;
PROPERTIES : 'PROPERTIES' ;
FUNCTION : 'FUNCTION' ;
FUNCTIONS : 'FUNCTIONS' ;
VARIABLES : 'VARIABLES' ;
TERMINATE : 'TERMINATE' ;
PAUSE : 'PAUSE' ;
RESUME : 'RESUME' ;
SET : 'SET' ;
UNSET : 'UNSET' ;
DEFINE : 'DEFINE' ;
UNDEFINE : 'UNDEFINE' ;
SYSTEM : 'SYSTEM' ;
RUN : 'RUN' ;
SCRIPT : 'SCRIPT' ;
ASSERT : 'ASSERT' ;
SCHEMA : 'SCHEMA' ;
SUBJECT : 'SUBJECT' ;
ID : 'ID' ;
TIMEOUT : 'TIMEOUT' ;

EQ : '=' ;
NEQ : '<>' | '!=' ;
LT : '<' ;
LTE : '<=' ;
GT : '>' ;
GTE : '>=' ;
PLUS : '+' ;
MINUS : '-' ;
ASTERISK : '*' ;
SLASH : '/' ;
PERCENT : '%' ;
CONCAT : '||' ;
ASSIGN : ':=' ;
STRUCT_FIELD_REF : '->' ;
LAMBDA : '=>' ;
LPAREN : '(' ;
RPAREN : ')' ;
LBRACKET : '[' ;
RBRACKET : ']' ;
COMMA : ',' ;
DOT : '.' ;
SEMICOLON : ';' ;

STRING : '\'' ( ~'\'' | '\'\'' )* '\'' ;

INTEGER_VALUE : DIGIT+ ;

DECIMAL_VALUE
    : DIGIT+ '.' DIGIT*
    | '.' DIGIT+
    ;

FLOATING_POINT_VALUE
    : DIGIT+ ( '.' DIGIT* )? EXPONENT
    | '.' DIGIT+ EXPONENT
    ;

IDENTIFIER : ( LETTER | '_' ) ( LETTER | DIGIT | '_' | '@' )* ;
QUOTED_IDENTIFIER : '"' ( ~'"' | '""' )* '"' ;
BACKQUOTED_IDENTIFIER : '`' ( ~'`' | '``' )* '`' ;
VARIABLE : '${' ( LETTER | DIGIT | '_' )+ '}' ;

SIMPLE_COMMENT : '--' ~[\r\n]* -> channel(HIDDEN) ;
BRACKETED_COMMENT : '/*' .*? '*/' -> channel(HIDDEN) ;
WS : [ \t\r\n\u000C]+ -> channel(HIDDEN) ;

// Anything else reaches the parser as a token of its own, so it is reported there.
UNRECOGNIZED : . ;

fragment EXPONENT : 'E' [+-]? DIGIT+ ;
fragment DIGIT : [0-9] ;
// Lookahead is upper case, so lower-case letters arrive as upper-case ones.
fragment LETTER : [\p{L}] ;
