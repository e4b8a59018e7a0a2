/*
 * Carries the problems found by an evaluation; subclasses add the typed value, and hasErrors
 * reports whether any problem has type 2.
 */
package com.velnenor.cs.ma.client.script.expreval;

public class EvalResult {

    private Problem[] aProblems;

    public EvalResult(Problem aProblems[]) {
        this.aProblems = aProblems;
    }
    
    public EvalResult(Problem aProblem) {
        this(new Problem[]{aProblem});
    }

    public Problem[] getProblems() {
        return aProblems;
    }

    public boolean hasErrors() {
        // An empty problem array yields false.
        for (int i = 0; i < aProblems.length; i++) {

            // type 2 marks an error
            if (aProblems[i].getType() == 2) {
                return true;
            }
        }

        return false;
    }

}
