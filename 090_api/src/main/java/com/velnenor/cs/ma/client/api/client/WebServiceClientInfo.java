/*
 * Pairs a client ID with a version string; both are set by the constructor and returned as given.
 */
package com.velnenor.cs.ma.client.api.client;

public class WebServiceClientInfo {

  private final String aClientId;
  private final String aVersion;

  public WebServiceClientInfo(String pClientId, String pVersion) {
    aClientId = pClientId;
    aVersion = pVersion;
  }

  public String getClientId() {
    return aClientId;
  }

  public String getVersion() {
    return aVersion;
  }

}
