/*
 * Evaluation result pairing a boolean value with the problems found.
 */
package com.velnenor.cs.ma.client.script.expreval;

public class EvalResultBoolean extends EvalResult {
    private boolean aValue;

    public EvalResultBoolean(boolean aValue, Problem[] aProblems) {
        super(aProblems);
        
        this.aValue = aValue;
    }

    public boolean getBoolean() {
        return aValue;
    }

}
