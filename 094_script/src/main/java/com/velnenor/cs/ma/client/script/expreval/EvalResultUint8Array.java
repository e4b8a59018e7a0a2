/*
 * Evaluation result pairing a byte array, stored and returned without copying, with the problems
 * found.
 */
package com.velnenor.cs.ma.client.script.expreval;

public class EvalResultUint8Array extends EvalResult {
    private byte[] aValue;

    public EvalResultUint8Array(byte[] aValue, Problem[] aProblems) {
        super(aProblems);
        
        this.aValue = aValue;
    }

    public byte[] getArray() {
        return aValue;
    }

}
