/*
 * Checked exception carrying a category number; getAsProblem turns it into a type-2 Problem, which
 * EvalResult.hasErrors counts as an error.
 */
package com.velnenor.cs.ma.client.script.expreval;

public class ExprEvalException extends Exception {
    private static final long serialVersionUID = 1L;
    
    private int aCategory;

    public ExprEvalException(String aMsg, int aCategory) {
        super(aMsg);
        
        this.aCategory = aCategory;
    }
    
    public Problem getAsProblem() {
        // type 2 marks an error
        return new Problem(2, aCategory, getMessage());
    }
    
}
