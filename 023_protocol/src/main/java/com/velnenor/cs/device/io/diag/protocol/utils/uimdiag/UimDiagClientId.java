package com.velnenor.cs.device.io.diag.protocol.utils.uimdiag;

/**
 * Holds the two 32-bit halves of a client ID. Both are 0 until they are set.
 */
public class UimDiagClientId {
    private int aClientIdLow;
    private int aClientIdHigh;

    public UimDiagClientId() {}

    /**
     * Written at offset 4 of the deregister and session-open frames.
     */
    public int getClientIdLow() {
        return aClientIdLow;
    }

    public void setClientIdLow(int pClientIdLow) {
        aClientIdLow = pClientIdLow;
    }

    /**
     * Written at offset 8 of the deregister and session-open frames.
     */
    public int getClientIdHigh() {
        return aClientIdHigh;
    }

    public void setClientIdHigh(int pClientIdHigh) {
        aClientIdHigh = pClientIdHigh;
    }
}
