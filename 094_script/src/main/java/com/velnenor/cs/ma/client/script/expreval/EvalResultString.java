/*
 * Evaluation result pairing a String value, possibly null, with the problems found.
 */
package com.velnenor.cs.ma.client.script.expreval;

public class EvalResultString extends EvalResult {
    private String aValue;

    public EvalResultString(String aValue, Problem[] aProblems) {
        super(aProblems);
        
        this.aValue = aValue;
    }

    public String getString() {
        return aValue;
    }

}
