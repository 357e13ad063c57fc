/*
 * The body of a property placeholder: what stands between "${" and its "}".
 */
grammar PropertyPlaceHolder;

start : body EOF ;

body : WS? key WS? (COLON defaultValue)? ;

key : (NAME | placeholder)+ ;

// Any text: the placeholder's own braces are balanced before the body is parsed.
defaultValue : (NAME | WS | COLON | DOLLAR | placeholder | LBRACE defaultValue RBRACE)* ;

placeholder : OPEN body RBRACE ;

OPEN : '${' ;
LBRACE : '{' ;
RBRACE : '}' ;
COLON : ':' ;
DOLLAR : '$' ;
WS : [ \t\r\n]+ ;
NAME : ~[ \t\r\n:${}]+ ;
