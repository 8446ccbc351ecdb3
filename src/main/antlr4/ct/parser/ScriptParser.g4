/*
 * Protocol Buffers version 3 files. Enum elements are constants; an enum value is a
 * declaration, whose name ScriptBaseListener hands to markConstant on entering the constant.
 */
parser grammar ScriptParser;

options {
    tokenVocab = ScriptLexer;
}

root
    : emptyStatement* syntax? ( importStatement | packageStatement | optionStatement | topLevelDef | emptyStatement )* EOF
    ;

syntax
    : SYNTAX EQ strLit SEMI
    ;

importStatement
    : IMPORT ( WEAK | PUBLIC )? strLit SEMI
    ;

packageStatement
    : PACKAGE fullIdent SEMI
    ;

optionStatement
    : OPTION optionName EQ optionValue SEMI
    ;

optionName
    : ( name | LP DOT? fullIdent RP ) ( DOT name )*
    ;

optionValue
    : fullIdent
    | ( MINUS | PLUS )? INT_LIT
    | ( MINUS | PLUS )? FLOAT_LIT
    | strLit
    | BOOL_LIT
    | aggregate
    ;

// text-format message value, e.g. option (my_option) = { a: 1 b: "x" };
aggregate
    : LC ( name COLON? optionValue ( COMMA | SEMI )? )* RC
    ;

topLevelDef
    : messageDef
    | enumDef
    | extendDef
    | serviceDef
    ;

messageDef
    : MESSAGE name messageBody
    ;

messageBody
    : LC messageElement* RC
    ;

messageElement
    : field
    | enumDef
    | messageDef
    | extendDef
    | optionStatement
    | oneof
    | mapField
    | reserved
    | emptyStatement
    ;

field
    : ( OPTIONAL | REPEATED )? type name EQ fieldNumber fieldOptions? SEMI
    ;

fieldOptions
    : LB fieldOption ( COMMA fieldOption )* RB
    ;

fieldOption
    : optionName EQ optionValue
    ;

fieldNumber
    : INT_LIT
    ;

oneof
    : ONEOF name LC ( optionStatement | oneofField | emptyStatement )* RC
    ;

oneofField
    : type name EQ fieldNumber fieldOptions? SEMI
    ;

mapField
    : MAP LT keyType COMMA type GT name EQ fieldNumber fieldOptions? SEMI
    ;

keyType
    : INT32
    | INT64
    | UINT32
    | UINT64
    | SINT32
    | SINT64
    | FIXED32
    | FIXED64
    | SFIXED32
    | SFIXED64
    | BOOL
    | STRING
    ;

type
    : DOUBLE
    | FLOAT
    | BYTES
    | keyType
    | messageType
    ;

messageType
    : DOT? ( name DOT )* name
    ;

reserved
    : RESERVED ( ranges | fieldNames ) SEMI
    ;

ranges
    : range ( COMMA range )*
    ;

range
    : INT_LIT ( TO ( INT_LIT | MAX ) )?
    ;

fieldNames
    : strLit ( COMMA strLit )*
    ;

enumDef
    : ENUM name enumBody
    ;

enumBody
    : LC constant* RC
    ;

// an enum element
constant
    : optionStatement
    | reserved
    | declaration
    | emptyStatement
    ;

// an enum value, e.g. RED = 1;
declaration
    : name EQ MINUS? INT_LIT enumValueOptions? SEMI
    ;

enumValueOptions
    : LB fieldOption ( COMMA fieldOption )* RB
    ;

extendDef
    : EXTEND messageType LC ( field | emptyStatement )* RC
    ;

serviceDef
    : SERVICE name LC ( optionStatement | rpc | emptyStatement )* RC
    ;

rpc
    : RPC name LP STREAM? messageType RP RETURNS LP STREAM? messageType RP ( LC ( optionStatement | emptyStatement )* RC | SEMI )
    ;

strLit
    : STR_LIT
    | PROTO3_LIT_SINGLE
    | PROTO3_LIT_DOUBLE
    ;

fullIdent
    : name ( DOT name )*
    ;

emptyStatement
    : SEMI
    | LINE_COMMENT
    | COMMENT
    ;

// an identifier; keywords are allowed as names
name
    : IDENTIFIER
    | SYNTAX
    | IMPORT
    | WEAK
    | PUBLIC
    | PACKAGE
    | OPTION
    | OPTIONAL
    | REPEATED
    | ONEOF
    | MAP
    | INT32
    | INT64
    | UINT32
    | UINT64
    | SINT32
    | SINT64
    | FIXED32
    | FIXED64
    | SFIXED32
    | SFIXED64
    | BOOL
    | STRING
    | DOUBLE
    | FLOAT
    | BYTES
    | RESERVED
    | TO
    | MAX
    | ENUM
    | MESSAGE
    | SERVICE
    | EXTEND
    | RPC
    | STREAM
    | RETURNS
    ;
