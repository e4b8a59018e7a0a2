/*
 * Evaluation result pairing a value kept in a long, unchecked for range, with problems.
 */
package com.velnenor.cs.ma.client.script.expreval;

public class EvalResultInt8 extends EvalResult {
    private long aValue;

    public EvalResultInt8(long aValue, Problem[] aProblems) {
        super(aProblems);
        
        this.aValue = aValue;
    }

    public long getInt8() {
        return aValue;
    }

}
