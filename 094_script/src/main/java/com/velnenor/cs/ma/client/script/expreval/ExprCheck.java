/*
 * Static entry points for checking expressions and variable operations, each forwarding to
 * ExprInternal with the final flag set to true, where ExprEval forwards the same calls with false.
 * Every method here takes a single environment and passes it as both the read and the write
 * environment. Results come back as EvalResult, so callers test hasErrors rather than catching
 * exceptions.
 */
package com.velnenor.cs.ma.client.script.expreval;

import com.velnenor.cs.ma.client.script.expreval.dataobjectinterface.ScriptMethodRowInterface;

public class ExprCheck {
    /**
     * Same numbers as the scope constants in ExprEval.
     */
    public static final int SCOPE_SCRIPT = 1;
    public static final int SCOPE_SERVICE = 2;
    public static final int SCOPE_SESSION = 3;

    public static EvalResult eval(EvalEnvironment aEnvironment, String aExpression, String[] aValueTypes) {
        return ExprInternal.eval(aEnvironment, aExpression, aValueTypes, true);
    }

    public static EvalResult createVar(EvalEnvironment aEnvironment, String aName, String aType, int aScope, boolean aConstant, Object aValue, int aStartLine) {
        return ExprInternal.createVar(aEnvironment, aEnvironment, aName, aType, aScope, aConstant, aValue, aStartLine, true);
    }

    /**
     * Two steps: it first creates a constant "scriptrow" variable in script scope with no value.
     * It returns at once if that produced errors, and otherwise stores the row object, with the
     * final flag false in this second call.
     */
    public static EvalResult createRowVar(EvalEnvironment aEnvironment, String aName, ScriptMethodRowInterface aVarObj) {
        EvalResult vResult = ExprInternal.createVar(aEnvironment, aEnvironment, aName, "scriptrow", SCOPE_SCRIPT, true, null, -1, true);
        
        if (vResult.hasErrors()) {
            return vResult;
        } else {
            return ExprInternal.setVar(aEnvironment, aEnvironment, aName, aVarObj, false);
        }
    }

    public static EvalResult setVar(EvalEnvironment aEnvironment, String aName, Object aValue) {
        return ExprInternal.setVar(aEnvironment, aEnvironment, aName, aValue, true);
    }

    public static EvalResult sendFile(EvalEnvironment aEnvironment, String aName) {
        return ExprInternal.sendFile(aEnvironment, aName, true);
    }

    /**
     * Passes an empty byte array as the value together with aScope.
     */
    public static EvalResult setVarToProductData(EvalEnvironment aEnvironment, String aName, int aScope) {
        return ExprInternal.setVar(aEnvironment, aName, new byte[0], aScope, true);
    }

    public static String getVariableType(EvalEnvironment aEnvironment, String aName) {
        return ExprInternal.getVariableType(aEnvironment, aName);
    }

    public static EvalResult deleteVar(EvalEnvironment aEnvironment, String aName) {
        return ExprInternal.deleteVar(aEnvironment, aName, true);
    }

    public static String[] tokenizeExpressionList(String aExpressionList) {
        return ExprInternal.tokenizeExpressionList(aExpressionList);
    }

}
