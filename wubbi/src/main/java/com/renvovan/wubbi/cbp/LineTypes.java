/*
 * Lists the kinds of lines. needsArguments returns false for IGNORE, DEFAULT, END, USE, UNUSE,
 * FUNCTION_CALL, DEBUG and the three CONDITIONAL_ constants, and true for every other constant.
 */
package com.renvovan.wubbi.cbp;

public enum LineTypes{
    IGNORE ,
    DEFAULT ,
    DEFINE ,
    UNDEFINE ,
    SET ,
    UNSET ,
    END ,
    FUNCTION_DECLARATION ,
    LOOP ,
    CONDITION ,
    CONDITIONAL_BUMP ,
    CONDITIONAL_START ,
    CONDITIONAL_END ,
    IMPORT ,
    USE ,
    UNUSE ,
    SELECTION_PARENT ,
    SELECTION_CHILD ,
    DEBUG,
    FUNCTION_CALL;
    
    public static boolean needsArguments(LineTypes type){
    	return !(type==IGNORE || type==DEFAULT || type==END || type==USE || type==UNUSE || type==FUNCTION_CALL || type==CONDITIONAL_BUMP || type==CONDITIONAL_START || type==CONDITIONAL_END || type==DEBUG);
    }
    
}
