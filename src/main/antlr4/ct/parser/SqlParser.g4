/*
 * ksqlDB statements, separated by ';'. Names of streams, tables, columns and functions go through
 * name and identifier, whose terminals KeywordHighlighter leaves unstyled; a column type is a bare
 * IDENTIFIER in type, so BIGINT, VARCHAR and the like can be styled as types. Rules carry no
 * alternative labels: the highlighter compares context classes exactly.
 */
parser grammar SqlParser;

options {
    tokenVocab = SqlLexer;
}

root
    : ( statement? SEMICOLON )* statement? EOF
    ;

statement
    : query
    | ( LIST | SHOW ) ( STREAMS | TABLES | QUERIES | PROPERTIES | FUNCTIONS | TYPES | VARIABLES ) EXTENDED?
    | ( LIST | SHOW ) ALL? TOPICS EXTENDED?
    | ( LIST | SHOW ) ( SOURCE | SINK )? CONNECTORS
    | DESCRIBE ( STREAMS | TABLES ) EXTENDED?
    | DESCRIBE FUNCTION identifier
    | DESCRIBE CONNECTOR identifier
    | DESCRIBE name EXTENDED?
    | PRINT ( identifier | STRING ) ( FROM BEGINNING )? ( INTERVAL number )? ( LIMIT number )?
    | EXPLAIN ( statement | identifier )
    | ( TERMINATE | PAUSE | RESUME ) ( identifier | ALL )
    | SET STRING EQ STRING
    | UNSET STRING
    | ALTER SYSTEM STRING EQ STRING
    | DEFINE identifier EQ STRING
    | UNDEFINE identifier
    | RUN SCRIPT STRING
    | CREATE ( OR REPLACE )? SOURCE? ( STREAM | TABLE ) ( IF NOT EXISTS )? name tableElements? ( WITH tableProperties )?
    | CREATE ( OR REPLACE )? ( STREAM | TABLE ) ( IF NOT EXISTS )? name ( WITH tableProperties )? AS query
    | CREATE ( SOURCE | SINK ) CONNECTOR ( IF NOT EXISTS )? identifier WITH tableProperties
    | CREATE TYPE ( IF NOT EXISTS )? identifier AS type
    | INSERT INTO name ( WITH tableProperties )? query
    | INSERT INTO name ( LPAREN identifier ( COMMA identifier )* RPAREN )? VALUES LPAREN ( expression ( COMMA expression )* )? RPAREN
    | DROP ( STREAM | TABLE ) ( IF EXISTS )? name ( DELETE TOPIC )?
    | DROP CONNECTOR ( IF EXISTS )? identifier
    | DROP TYPE ( IF EXISTS )? identifier
    | ALTER ( STREAM | TABLE ) name alterOption ( COMMA alterOption )*
    | ASSERT NOT? EXISTS? TOPIC identifier ( WITH tableProperties )? timeout?
    | ASSERT NOT? EXISTS? SCHEMA ( SUBJECT identifier )? ( ID number )? timeout?
    ;

query
    : SELECT ( ALL | DISTINCT )? selectItem ( COMMA selectItem )*
      FROM relation
      ( WINDOW windowExpression )?
      ( WHERE expression )?
      ( GROUP BY expression ( COMMA expression )* )?
      ( PARTITION BY expression ( COMMA expression )* )?
      ( HAVING expression )?
      ( EMIT ( CHANGES | FINAL ) )?
      ( LIMIT number )?
    ;

selectItem
    : expression ( AS? identifier )?
    | identifier DOT ASTERISK
    | ASTERISK
    ;

relation
    : aliasedRelation ( joinType JOIN aliasedRelation joinWindow? ON expression )*
    ;

joinType
    : INNER?
    | FULL OUTER?
    | LEFT OUTER?
    | RIGHT OUTER?
    ;

joinWindow
    : WITHIN ( windowSize | LPAREN windowSize COMMA windowSize RPAREN ) ( GRACE PERIOD windowSize )?
    ;

aliasedRelation
    : name ( AS? identifier )?
    ;

windowExpression
    : identifier? ( TUMBLING LPAREN SIZE windowSize ( COMMA windowOption )* RPAREN
                  | HOPPING LPAREN SIZE windowSize COMMA ADVANCE BY windowSize ( COMMA windowOption )* RPAREN
                  | SESSION LPAREN windowSize ( COMMA windowOption )* RPAREN
                  )
    ;

windowOption
    : RETENTION windowSize
    | GRACE PERIOD windowSize
    ;

windowSize
    : number windowUnit
    ;

windowUnit
    : YEAR | YEARS | MONTH | MONTHS | DAY | DAYS | HOUR | HOURS
    | MINUTE | MINUTES | SECOND | SECONDS | MILLISECOND | MILLISECONDS
    ;

tableElements
    : LPAREN tableElement ( COMMA tableElement )* RPAREN
    ;

tableElement
    : identifier type ( PRIMARY? KEY | HEADERS | HEADER LPAREN STRING RPAREN )?
    ;

tableProperties
    : LPAREN ( tableProperty ( COMMA tableProperty )* )? RPAREN
    ;

tableProperty
    : ( identifier | STRING ) EQ literal
    ;

alterOption
    : ADD COLUMN? identifier type
    ;

timeout
    : TIMEOUT windowSize
    ;

type
    : ARRAY LT type GT
    | MAP LT type COMMA type GT
    | STRUCT LT ( identifier type ( COMMA identifier type )* )? GT
    | DECIMAL LPAREN number COMMA number RPAREN
    | IDENTIFIER ( LPAREN number ( COMMA number )? RPAREN )?
    ;

expression
    : NOT expression
    | expression AND expression
    | expression OR expression
    | valueExpression predicate?
    ;

predicate
    : comparisonOperator valueExpression
    | NOT? BETWEEN valueExpression AND valueExpression
    | NOT? IN LPAREN expression ( COMMA expression )* RPAREN
    | NOT? LIKE valueExpression ( ESCAPE STRING )?
    | IS NOT? NULL
    | IS NOT? DISTINCT FROM valueExpression
    ;

comparisonOperator
    : EQ | NEQ | LT | LTE | GT | GTE
    ;

valueExpression
    : primaryExpression
    | ( MINUS | PLUS ) valueExpression
    | valueExpression ( ASTERISK | SLASH | PERCENT ) valueExpression
    | valueExpression ( PLUS | MINUS ) valueExpression
    | valueExpression CONCAT valueExpression
    ;

primaryExpression
    : literal
    | CASE valueExpression whenClause+ ( ELSE expression )? END
    | CASE whenClause+ ( ELSE expression )? END
    | CAST LPAREN expression AS type RPAREN
    | ARRAY LBRACKET ( expression ( COMMA expression )* )? RBRACKET
    | MAP LPAREN ( expression ASSIGN expression ( COMMA expression ASSIGN expression )* )? RPAREN
    | STRUCT LPAREN ( identifier ASSIGN expression ( COMMA identifier ASSIGN expression )* )? RPAREN
    | identifier LPAREN ASTERISK RPAREN
    | identifier LPAREN ( functionArgument ( COMMA functionArgument )* )? RPAREN
    | primaryExpression LBRACKET valueExpression RBRACKET
    | primaryExpression STRUCT_FIELD_REF identifier
    | identifier ( DOT identifier )?
    | LPAREN expression RPAREN
    ;

functionArgument
    : expression
    | identifier LAMBDA expression
    | LPAREN identifier ( COMMA identifier )* RPAREN LAMBDA expression
    ;

whenClause
    : WHEN expression THEN expression
    ;

literal
    : NULL
    | TRUE
    | FALSE
    | number
    | STRING
    | VARIABLE
    ;

number
    : INTEGER_VALUE
    | DECIMAL_VALUE
    | FLOATING_POINT_VALUE
    ;

// a stream, table or other source name
name
    : identifier
    ;

identifier
    : IDENTIFIER
    | QUOTED_IDENTIFIER
    | BACKQUOTED_IDENTIFIER
    | VARIABLE
    | nonReserved
    ;

// keywords that may also name a column, stream or function
nonReserved
    : YEAR | YEARS | MONTH | MONTHS | DAY | DAYS | HOUR | HOURS
    | MINUTE | MINUTES | SECOND | SECONDS | MILLISECOND | MILLISECONDS
    | TUMBLING | HOPPING | SESSION | SIZE | ADVANCE | RETENTION | GRACE | PERIOD
    | CHANGES | FINAL | REPLACE | TABLES | STREAMS | TOPIC | TOPICS | SOURCE | SINK
    | CONNECTOR | CONNECTORS | TYPE | TYPES | VALUES | ADD | COLUMN | DELETE | IF
    | KEY | PRIMARY | HEADER | HEADERS | LIST | SHOW | DESCRIBE | EXTENDED | EXPLAIN
    | PRINT | BEGINNING | INTERVAL | QUERY | QUERIES | PROPERTIES | FUNCTION | FUNCTIONS
    | VARIABLES | TERMINATE | PAUSE | RESUME | SET | UNSET | DEFINE | UNDEFINE | SYSTEM
    | RUN | SCRIPT | ASSERT | SCHEMA | SUBJECT | ID | TIMEOUT | ESCAPE | AT
    ;
