/*
 * XML tokens. Outside tags the lexer sees text, references, comments, CDATA and processing
 * instructions; '<' switches to INSIDE mode for names, '=', attribute values and the tag ends.
 *
 * The rule order fixes the token types that ExpressionHighlighter hard-codes: COMMENT=1,
 * STRING=15 (attribute value), NAME=16 (element and attribute name).
 */
lexer grammar ExpressionLexer;

COMMENT : '<!--' .*? '-->' ;
CDATA : '<![CDATA[' .*? ']]>' ;
// The document type declaration is not highlighted, so it stays off the parser's channel.
DTD : '<!DOCTYPE' ~[[>]* ( '[' .*? ']' [ \t\r\n]* )? '>' -> channel(HIDDEN) ;
ENTITY_REF : '&' NAME_TEXT ';' ;
CHAR_REF : '&#' [0-9]+ ';' | '&#x' [0-9a-fA-F]+ ';' ;
SEA_WS : ( ' ' | '\t' | '\r'? '\n' )+ ;
OPEN : '<' -> pushMode(INSIDE) ;
XML_DECL_OPEN : '<?xml' [ \t\r\n] -> pushMode(INSIDE) ;
TEXT : ~[<&]+ ;
// Any other processing instruction is read whole in PROCESSING_INSTRUCTION mode as one PI token.
PI_OPEN : '<?' NAME_TEXT -> more, pushMode(PROCESSING_INSTRUCTION) ;

mode INSIDE;

CLOSE : '>' -> popMode ;
SPECIAL_CLOSE : '?>' -> popMode ;
SLASH_CLOSE : '/>' -> popMode ;
SLASH : '/' ;
EQUALS : '=' ;
STRING : '"' ~[<"]* '"' | '\'' ~[<']* '\'' ;
NAME : NAME_TEXT ;
S : [ \t\r\n] -> skip ;

mode PROCESSING_INSTRUCTION;

PI : '?>' -> popMode ;
PI_TEXT : . -> more ;

fragment NAME_TEXT : NAME_START_CHAR NAME_CHAR* ;

fragment NAME_CHAR
    : NAME_START_CHAR
    | [-.0-9]
    | '\u00B7'
    | '\u0300'..'\u036F'
    | '\u203F'..'\u2040'
    ;

fragment NAME_START_CHAR
    : [:a-zA-Z_]
    | '\u00C0'..'\u00D6'
    | '\u00D8'..'\u00F6'
    | '\u00F8'..'\u02FF'
    | '\u0370'..'\u037D'
    | '\u037F'..'\u1FFF'
    | '\u200C'..'\u200D'
    | '\u2070'..'\u218F'
    | '\u2C00'..'\u2FEF'
    | '\u3001'..'\uD7FF'
    | '\uF900'..'\uFDCF'
    | '\uFDF0'..'\uFFFD'
    ;
