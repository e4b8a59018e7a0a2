/*
 * Evaluation result pairing a String array, stored as given without copying, with the problems
 * found.
 */
package com.velnenor.cs.ma.client.script.expreval;

public class EvalResultStringArray extends EvalResult {
    private String[] aStringArray;

    public EvalResultStringArray(String[] aStringArray, Problem[] aProblems) {
        super(aProblems);
        
        this.aStringArray = aStringArray;
    }

    public String[] getStringArray() {
        return aStringArray;
    }

}
