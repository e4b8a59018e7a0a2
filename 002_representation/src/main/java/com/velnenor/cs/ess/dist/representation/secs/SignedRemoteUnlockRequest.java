/*
 * Carries a signed remote unlock request. The access token and client install id are passed to the
 * superclass constructor, while the device IMEI, the TEST or LIVE production mode and the raw
 * system info blob are kept here with getters and setters.
 */
package com.velnenor.cs.ess.dist.representation.secs;

import com.velnenor.cs.ess.dist.representation.elevatedaccess.ElevatedAccessRequest;

/**
 * Request structure for a signed remote unlock (SRU).
 *
 */
public class SignedRemoteUnlockRequest extends ElevatedAccessRequest {
    private String imei;
    private ProdModeType prodModetype;
    private byte[] systeminfo; // data blob for SRU request

    /**
     * Leaves imei, prodModetype and systeminfo null until the setters run.
     */
    public SignedRemoteUnlockRequest() {
    }

    public SignedRemoteUnlockRequest(String accessToken, String clientInstallId, String imei,
            ProdModeType prodModetype, byte[] systeminfo) {
        super(accessToken, clientInstallId);
        this.imei = imei;
        this.prodModetype = prodModetype;
        // Keeps the caller's array reference rather than a copy, so edits to that array after
        // construction change this request.
        this.systeminfo = systeminfo;
    }

    public String getImei() {
        return imei;
    }

    public ProdModeType getProdModetype() {
        return prodModetype;
    }

    public byte[] getSysteminfo() {
        return systeminfo;
    }

    /**
     * Replaces the IMEI as given, with no format or null check.
     */
    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setProdModetype(ProdModeType prodModetype) {
        this.prodModetype = prodModetype;
    }

    public void setSysteminfo(byte[] systeminfo) {
        this.systeminfo = systeminfo;
    }

}
