/*
 * Evaluation result pairing a value, kept in a long with no range check, with problems.
 */
package com.velnenor.cs.ma.client.script.expreval;

public class EvalResultInt32 extends EvalResult {
    private long aValue;

    public EvalResultInt32(long aValue, Problem[] aProblems) {
        super(aProblems);
        
        this.aValue = aValue;
    }

    public long getInt32() {
        return aValue;
    }

}
