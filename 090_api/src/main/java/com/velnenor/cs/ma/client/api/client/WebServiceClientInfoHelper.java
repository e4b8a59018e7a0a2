/*
 * Holds one shared WebServiceClientInfo in a static field. The getter returns null until the
 * setter runs, and each later set replaces the stored value.
 */
package com.velnenor.cs.ma.client.api.client;

public class WebServiceClientInfoHelper {

  // Class variables --------------------------------------------------------

  private static WebServiceClientInfo aWebServiceClientInfo = null;

  // Class methods ----------------------------------------------------------

  public static void setWebServiceClientInfo(WebServiceClientInfo pWebServiceClientInfo) {
    aWebServiceClientInfo = pWebServiceClientInfo;
  }

  public static WebServiceClientInfo getWebServiceClientInfo() {
    return aWebServiceClientInfo;
  }
}
