/*
 * YAML documents for highlighting, read line by line: a line is a directive, a document marker,
 * or an entry (sequence dashes, then a key/value pair or a node). Nesting by indentation is not
 * modelled, so the lines of a block scalar are read as entries too.
 */
parser grammar ValueParser;

options {
    tokenVocab = ValueLexer;
}

root
    : ( line? NEWLINE )* line? EOF
    ;

line
    : DIRECTIVE
    | DOCUMENT_START node?
    | DOCUMENT_END
    | DASH+ ( pair | node )?
    | pair
    | node
    ;

pair
    : key COLON node?
    | QUESTION node?
    | COLON node?
    ;

key
    : WORD
    | QUOTE WORD? QUOTE
    | literal
    ;

node
    : ( literal | scalar | flowSequence | flowMapping | LITERAL_BLOCK | FOLDED_BLOCK )+
    ;

flowSequence
    : LBRACK ( flowEntry ( COMMA flowEntry )* COMMA? )? RBRACK
    ;

flowMapping
    : LBRACE ( flowEntry ( COMMA flowEntry )* COMMA? )? RBRACE
    ;

flowEntry
    : pair
    | node
    ;

scalar
    : plain
    | quoted
    ;

plain
    : WORD
    ;

quoted
    : QUOTE WORD? QUOTE
    ;

literal
    : number
    | DATE
    | TILDE
    | ANCHOR
    | ALIAS
    | TAG
    ;

number
    : NUMBER
    ;
