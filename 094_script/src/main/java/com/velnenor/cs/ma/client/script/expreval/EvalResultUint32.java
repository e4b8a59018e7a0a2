/*
 * Evaluation result pairing a value, kept in a long with no range check, with problems.
 */
package com.velnenor.cs.ma.client.script.expreval;

public class EvalResultUint32 extends EvalResult {
    private long aValue;

    public EvalResultUint32(long aValue, Problem[] aProblems) {
        super(aProblems);
        
        this.aValue = aValue;
    }

    public long getUint32() {
        return aValue;
    }

}
