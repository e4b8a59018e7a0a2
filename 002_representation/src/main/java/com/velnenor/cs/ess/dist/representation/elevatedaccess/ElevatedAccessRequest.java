/*
 * Mutable request bean that carries an access token and a client install id. A framework can fill
 * it field by field through the no-argument constructor and the setters, while the two-argument
 * constructor sets both at once.
 */
package com.velnenor.cs.ess.dist.representation.elevatedaccess;

public class ElevatedAccessRequest {
    private String accessToken;
    private String clientInstallId;

    /**
     * Leaves both fields null until the setters are called.
     */
    public ElevatedAccessRequest() {
    }

    public ElevatedAccessRequest(String accessToken, String clientInstallId) {
        this.accessToken = accessToken;
        this.clientInstallId = clientInstallId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getClientInstallId() {
        return clientInstallId;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setClientInstallId(String clientInstallId) {
        this.clientInstallId = clientInstallId;
    }
}
