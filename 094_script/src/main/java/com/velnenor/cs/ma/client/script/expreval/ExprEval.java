/*
 * Static entry points for real evaluation, each forwarding to ExprInternal with the final flag
 * false and mirroring ExprCheck, which passes true. Separate read and write environments let a
 * value be resolved in one environment and stored in another. Single-environment overloads cover
 * byte-array and string-array values, clearing and deleting. The type-name constants give callers
 * the type strings to pass, and the scope constants feed createVar;
 * EvalEnvironment.copyVariablesFrom uses SCOPE_SERVICE when it recreates copied variables.
 */
package com.velnenor.cs.ma.client.script.expreval;

import com.velnenor.cs.ma.client.script.expreval.dataobjectinterface.ScriptMethodRowInterface;

public class ExprEval {
    final public static String VARTYPE_STRING       = "string";
    /**
     * These two type names come from ExprInternal, so both classes share the same strings.
     */
    final public static String VARTYPE_UINT8_ARRAY  = ExprInternal.VARTYPE_UINT8_ARRAY;
    final public static String VARTYPE_BOOLEAN      = "bool";
    final public static String VARTYPE_INT8         = "int8";
    final public static String VARTYPE_INT32        = "int32";
    final public static String VARTYPE_UINT32       = "uint32";
    final public static String VARTYPE_STRING_ARRAY = ExprInternal.VARTYPE_STRING_ARRAY;
    final public static String VARTYPE_ARRAY        = "array";

    /**
     * Same values as the scope constants in ExprCheck.
     */
    final public static int SCOPE_SCRIPT = 1;
    final public static int SCOPE_SERVICE = 2;
    final public static int SCOPE_SESSION = 3;

    public static EvalResult eval(EvalEnvironment aEnvironment, String aExpression, String[] aValueTypes) {
        return ExprInternal.eval(aEnvironment, aExpression, aValueTypes, false);
    }

    public static EvalResult createVar(EvalEnvironment aReadEnvironment, EvalEnvironment aWriteEnvironment, String aName, String aType, int aScope, boolean aConstant, Object aValue, int aStartLine) {
        return ExprInternal.createVar(aReadEnvironment, aWriteEnvironment, aName, aType, aScope, aConstant, aValue, aStartLine, false);
    }
    
    /**
     * Creates a constant "scriptrow" variable in script scope without a value, returns early on
     * errors, and otherwise stores the row object through the read/write setVar.
     */
    public static EvalResult createRowVar(EvalEnvironment aReadEnvironment, EvalEnvironment aWriteEnvironment, String aName, ScriptMethodRowInterface aVarObj) {
        EvalResult vResult = ExprInternal.createVar(aReadEnvironment, aWriteEnvironment, aName, "scriptrow", SCOPE_SCRIPT, true, null, -1, false);
        
        if (vResult.hasErrors()) {
            return vResult;
        } else {
            return ExprInternal.setVar(aReadEnvironment, aWriteEnvironment, aName, aVarObj, false);
        }
    }

    public static EvalResult setVar(EvalEnvironment aReadEnvironment, EvalEnvironment aWriteEnvironment, String aName, Object aValue) {
        return ExprInternal.setVar(aReadEnvironment, aWriteEnvironment, aName, aValue, false);
    }

    /**
     * Byte-array overload that works on one environment and passes aStartLine through to
     * ExprInternal.
     */
    public static EvalResult setVar(EvalEnvironment aEnvironment, String aName, byte[] aValue, int aStartLine) {
        return ExprInternal.setVar(aEnvironment, aName, aValue, aStartLine, false);
    }

    public static EvalResult setVar(EvalEnvironment aEnvironment, String aName, String[] aValue) {
        return ExprInternal.setVar(aEnvironment, aName, aValue, false);
    }

    /**
     * Clearing is offered only here, with no counterpart in ExprCheck.
     */
    public static EvalResult clearVar(EvalEnvironment aEnvironment, String aName) {
        return ExprInternal.clearVar(aEnvironment, aName, false);
    }

    public static EvalResult deleteVar(EvalEnvironment aEnvironment, String aName) {
        return ExprInternal.deleteVar(aEnvironment, aName, false);
    }

    public static String[] tokenizeExpressionList(String aExpressionList) {
        return ExprInternal.tokenizeExpressionList(aExpressionList);
    }

}
