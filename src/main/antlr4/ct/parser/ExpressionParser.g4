/*
 * XML documents. An element is a command, an attribute a property; ExpressionBaseListener calls
 * markFirstKeyword on entering a command (opening tag name), markLiterals on entering a property
 * and markSecondKeyword on leaving a command (closing tag name), which is text order.
 */
parser grammar ExpressionParser;

options {
    tokenVocab = ExpressionLexer;
}

root
    : misc* prolog? misc* command misc* EOF
    ;

prolog
    : XML_DECL_OPEN property* SPECIAL_CLOSE
    ;

content
    : chardata? ( ( command | reference | CDATA | PI | COMMENT ) chardata? )*
    ;

command
    : OPEN NAME property* CLOSE content OPEN SLASH NAME CLOSE
    | OPEN NAME property* SLASH_CLOSE
    ;

reference
    : ENTITY_REF
    | CHAR_REF
    ;

property
    : NAME EQUALS STRING
    ;

chardata
    : TEXT
    | SEA_WS
    ;

misc
    : COMMENT
    | PI
    | SEA_WS
    ;
