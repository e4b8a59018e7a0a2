package com.velnenor.cs.device.io.diag.protocol.utils.uimdiag;

/**
 * Holds the two 32-bit halves of a session ID. Both are 0 until they are set.
 */
public class UimDiagSession {
    private int aSessionLow;
    private int aSessionHigh;
    public UimDiagSession() {}

    public int getSessionLow() {
        return aSessionLow;
    }

    public void setSessionLow(int pSessionLow) {
        aSessionLow = pSessionLow;
    }

    /**
     * Written at offset 4 of every session frame, before the low half.
     */
    public int getSessionHigh() {
        return aSessionHigh;
    }

    public void setSessionHigh(int pSessionHigh) {
        aSessionHigh = pSessionHigh;
    }

}
