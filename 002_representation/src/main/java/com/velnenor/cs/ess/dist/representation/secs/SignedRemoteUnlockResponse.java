package com.velnenor.cs.ess.dist.representation.secs;

/**
 * Response structure for a signed remote unlock (SRU): the unlock code signed by the signing
 * server for the unit's system info.
 *
 */
public class SignedRemoteUnlockResponse {
    /**
     * Null unless set; the array is shared with callers rather than copied.
     */
    private byte[] unlockCode;

    public SignedRemoteUnlockResponse() {
    }

    public SignedRemoteUnlockResponse(byte[] unlockCode) {
        this.unlockCode = unlockCode;
    }

    public byte[] getUnlockCode() {
        return unlockCode;
    }

    public void setUnlockCode(byte[] unlockCode) {
        this.unlockCode = unlockCode;
    }

}
