/*
 * Wraps a version string unchanged; it does no parsing or comparison.
 */
package com.velnenor.cs.ma.client.api.client;

public class ClientVersion {

  private final String aVersion;

  public ClientVersion(String pVersion) {
    aVersion = pVersion;
  }

  public String getVersion() {
    return aVersion;
  }

}
