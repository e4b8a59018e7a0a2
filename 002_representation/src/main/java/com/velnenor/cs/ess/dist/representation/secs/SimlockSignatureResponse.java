/*
 * Holds the array of SECS units returned after signing, filled through the constructor or the
 * setter.
 */
package com.velnenor.cs.ess.dist.representation.secs;

/**
 * Response structure carrying signed SECS units.
 *
 */
public class SimlockSignatureResponse {
    private SecsUnit[] secsUnits;

    public SimlockSignatureResponse() {
    }

    public SimlockSignatureResponse(SecsUnit[] secsUnits) {
        // Stores the array reference as given, without copying it or checking it for null.
        this.secsUnits = secsUnits;
    }

    public SecsUnit[] getSecsUnits() {
        return secsUnits;
    }

    public void setSecsUnits(SecsUnit[] secsUnit) {
        this.secsUnits = secsUnit;
    }

}
