/*
 * Carries a request to sign simlock data. The access token and client install id go to the
 * superclass constructor, and the IMEI plus an array of named SECS data units are held here.
 */
package com.velnenor.cs.ess.dist.representation.secs;

import com.velnenor.cs.ess.dist.representation.elevatedaccess.ElevatedAccessRequest;

/**
 * Request structure for signing simlock data.
 *
 */
public class SimlockSignatureRequest extends ElevatedAccessRequest {
    private String imei;
    private SecsUnit[] sourceUnits;

    /**
     * Fields stay null until the setters run.
     */
    public SimlockSignatureRequest() {
    }

    public SimlockSignatureRequest(String accessToken, String clientInstallId, String imei,
            SecsUnit[] sourceUnits) {
        super(accessToken, clientInstallId);
        this.imei = imei;
        // The array is stored as given, and null, empty or repeated units are not checked here.
        this.sourceUnits = sourceUnits;
    }

    public String getImei() {
        return imei;
    }

    public SecsUnit[] getSourceUnits() {
        return sourceUnits;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setSourceUnits(SecsUnit[] sourceUnits) {
        this.sourceUnits = sourceUnits;
    }

}
