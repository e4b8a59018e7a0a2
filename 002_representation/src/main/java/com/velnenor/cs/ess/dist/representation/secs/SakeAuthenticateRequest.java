/*
 * Carries a SAKE authentication request. The access token and client install id are passed to the
 * superclass constructor, while the purpose action and the raw challenge bytes are held here with
 * plain getters and setters.
 */
package com.velnenor.cs.ess.dist.representation.secs;

import com.velnenor.cs.ess.dist.representation.elevatedaccess.ElevatedAccessRequest;

/**
 * Request structure for SAKE authentication.
 *
 */
public class SakeAuthenticateRequest extends ElevatedAccessRequest {
    private SecsAction purpose;
    private byte[] challengeData;

    /**
     * Leaves purpose and challengeData null until the setters run.
     */
    public SakeAuthenticateRequest() {
    }

    public SakeAuthenticateRequest(String accessToken, String clientInstallId, SecsAction purpose,
            byte[] challengeData) {
        super(accessToken, clientInstallId);
        this.purpose = purpose;
        // Keeps the caller's array reference, so later changes to that array show through
        // getChallengeData.
        this.challengeData = challengeData;
    }

    public SecsAction getPurpose() {
        return purpose;
    }

    public byte[] getChallengeData() {
        return challengeData;
    }

    public void setPurpose(SecsAction purpose) {
        this.purpose = purpose;
    }

    public void setChallengeData(byte[] challengeData) {
        this.challengeData = challengeData;
    }

}
