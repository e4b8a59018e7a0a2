/*
 * Evaluation result holding an array of EvalValue next to the problems, with reads that tolerate a
 * null array.
 */
package com.velnenor.cs.ma.client.script.expreval;

import com.velnenor.cs.ma.client.script.expreval.parser.EvalValue;

public class EvalResultArray extends EvalResult {
    
    private EvalValue[] aValue;
    
    public EvalResultArray(EvalValue[] aValue, Problem[] aProblems) {
        super(aProblems);
        
        this.aValue = aValue;
    }
    
    public EvalValue[] getArray() {
        return aValue;
    }
    
    /**
     * An index outside 0 to length-1, or a null array, returns null; for example, index 3 of a
     * 3-element array gives null.
     */
    public EvalValue getArrayIndex(int aIndex) {
        EvalValue vReturn = null;
        
        if (aValue != null && aIndex >= 0 && aIndex < aValue.length) {
            vReturn = aValue[aIndex];
        }
        
        return vReturn;
    }
    
    /**
     * A null array counts as size 0.
     */
    public int getArraySize() {
        if (aValue != null) {
            return aValue.length;
        } else {
            return 0;
        }
    }
}
