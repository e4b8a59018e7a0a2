/*
 * Keeps one process-wide ClientInfo in a static field. getClientInfo returns null until
 * setClientInfo is called, and a later call replaces the stored value.
 */
package com.velnenor.cs.ma.client.api.client;

public final class ClientInfoHelper {

  // Constructors -----------------------------------------------------------

  private ClientInfoHelper() {
  }

  // Class variables --------------------------------------------------------

  private static ClientInfo aClientInfo = null;

  // Class methods ----------------------------------------------------------

  public static void setClientInfo(ClientInfo pClientInfo) {
    aClientInfo = pClientInfo;
  }

  public static ClientInfo getClientInfo() {
    return aClientInfo;
  }
}
