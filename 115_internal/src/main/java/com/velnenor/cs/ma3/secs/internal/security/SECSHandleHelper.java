package com.velnenor.cs.ma3.secs.internal.security;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma3.secs.SECSNativeAPI;
import com.velnenor.cs.ma3.secs.internal.utils.SECSErrorCodes;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This singleton reuses native SECS handles, created by {@link com.velnenor.cs.ma3.secs.SECSNativeAPI#getHandle},
 * to improve performance.
 * Handles may only be used in one thread at a time. Handles older than a configurable limit (default 5 minutes)
 * are destroyed.
 */
public final class SECSHandleHelper
{
  private static LoggerInterface aLogger = LoggingHandler.createLogger();
  /**
   * Shared by every caller because it is static; a change through setSessionTimeLimit affects
   * handles that are already pooled.
   */
  private static Long aSessionTimeLimit = 300000L;
  private static SECSHandleHelper aInstance = null;
  private Map<Integer, Long> aAvailableHandles = new HashMap<>();
  private Map<Integer, Long> aHandlesInUse = new HashMap<>();

  /**
   * Sets the time limit for the session, unit is milliseconds.
   * Default limit is 5 minutes.
   */
  static void setSessionTimeLimit (long pLimitMillis) {
    aSessionTimeLimit = pLimitMillis;
  }

  /**
   * Clean up of state during errors
   */
  synchronized void blowAwayState(){
    aAvailableHandles = new HashMap<>();
    aHandlesInUse = new HashMap<>();
  }

  private SECSHandleHelper() { }

  /**
   * @return Singleton instance of SECSHandleHelper
   */
  public static synchronized SECSHandleHelper getInstance() {
    if(aInstance == null) {
      aInstance = new SECSHandleHelper();
    }
    return aInstance;
  }

  /**
   * Get SECS handle from pool
   *
   * @param pSECSAPI The SECS native API, used in conjunction with {@link #releaseSECSHandle(int)}
   * @param pURL The URL for the SECS server, same as in {@link com.velnenor.cs.ma3.secs.SECSNativeAPI#getHandle}
   * @param pRootStr root string, same as in {@link com.velnenor.cs.ma3.secs.SECSNativeAPI#getHandle}
   * @return A handle, same type as the return value of {@link com.velnenor.cs.ma3.secs.SECSNativeAPI#getHandle}
   */
  public synchronized int getSECSHandle(SECSNativeAPI pSECSAPI, String pURL, String pRootStr) {
    aLogger.debug("Trying to get handle...");

    // Stale idle handles are released natively and removed through the iterator. Removing them
    // from the map directly would throw ConcurrentModificationException.
    Iterator<Integer> vHandleIterator = aAvailableHandles.keySet().iterator();
    while (vHandleIterator.hasNext()) {
      Integer vHandleKey = vHandleIterator.next();
      aLogger.debug("Validating handle: " + vHandleKey);

      Long vCreatedTime = aAvailableHandles.get(vHandleKey);
      Long vCurrentTime = System.currentTimeMillis();
      Long vAge = vCurrentTime - vCreatedTime;

      // Age is measured from when the handle was last taken from the pool, not from its native
      // creation. With the 300000 ms limit, a handle returned 299999 ms after checkout is kept,
      // while one returned at 300000 ms is released.
      if (vAge >= aSessionTimeLimit) {

        aLogger.debug("Handle removed due to high age: " + vHandleKey + ", created: " +
                String.valueOf(vCreatedTime) + ", current time: " + String.valueOf(vCurrentTime) + ", age: " +
                String.valueOf(vAge));

        pSECSAPI.releaseHandle(vHandleKey);
        vHandleIterator.remove();
      } else {

        aLogger.debug("Handle not removed: " + vHandleKey + ", created: " +
                String.valueOf(vCreatedTime) + ", current time: " + String.valueOf(vCurrentTime) + ", age: " +
                String.valueOf(vAge));

      }
      aLogger.debug("Handle validation finished: " + vHandleKey);
    }

    aLogger.debug("Valid handles in pool after high age session removal: " + aAvailableHandles.size());

    // A new native handle is created only when no idle one survives, so the pool grows only under
    // concurrent use.
    if(aAvailableHandles.size()==0) {
      aLogger.debug("Handle pool was empty");

      Integer vHandle = pSECSAPI.getHandle(pURL, pRootStr);
      Long vCreatedTime = System.currentTimeMillis();

      aAvailableHandles.put(vHandle,vCreatedTime);
      aLogger.debug("New handle created and added to pool: " +
              vHandle + ", created: " + String.valueOf(vCreatedTime));
      // The proxy is chosen for pURL once, when the handle is created. Reused handles keep that
      // proxy even if the system proxy settings change later.
      String vProxy = getProxy(pURL,ProxySelector.getDefault());
      pSECSAPI.setProxy(vProxy,vHandle);
      aLogger.debug("Proxy was set for new handle: " + vProxy);
    }

    aLogger.debug("Getting a new handle from the pool");
    Integer vReturnHandle = aAvailableHandles.keySet().iterator().next();
    aAvailableHandles.remove(vReturnHandle);
    // Records the checkout time, which releaseSECSHandle carries back into the pool as the
    // handle's age base.
    Long vCreatedTime = System.currentTimeMillis();
    aHandlesInUse.put(vReturnHandle,vCreatedTime);

    aLogger.debug("Returning handle and removing it from the pool: " +
            vReturnHandle + ", created: " + String.valueOf(vCreatedTime));

    return vReturnHandle;
  }

  /**
   * Release handle for other threads without destroying it
   *
   * @param pHandleIndex The SECS handle to release, as from {@link #getSECSHandle}
   */
  public synchronized void releaseSECSHandle(int pHandleIndex) {

    // Assumes the handle came from getSECSHandle. For an unknown handle the stored time becomes
    // null, and the next age check throws NullPointerException on unboxing.
    Long vCreatedTime = aHandlesInUse.remove(pHandleIndex);
    aAvailableHandles.put(pHandleIndex, vCreatedTime);

    aLogger.debug("Handle not used anymore and returned to the pool: " +
            pHandleIndex + ", created: " + String.valueOf(vCreatedTime));
  }

  /**
   * Extracts proxy string from a ProxySelector
   *
   * @param pUrl the URL
   * @param pProxySelector Proxy selector
   * @return The proxy as "host:port", or "NONE" when no proxy is used
   */
  String getProxy(String pUrl, ProxySelector pProxySelector) {
    URI vURI = null;
    try {
      vURI = new URI(pUrl);
      List<Proxy> vSelectedProxies = pProxySelector.select(vURI);
      // Only the first selected proxy is used; "NONE" means a direct connection, both when the
      // list is empty and for NO_PROXY.
      if (vSelectedProxies.isEmpty()) {
        return "NONE";
      }

      Proxy vProxy = vSelectedProxies.get(0);
      if (Proxy.NO_PROXY.equals(vProxy)) {
        return "NONE";
      }

      StringBuilder vStrBuilder = new StringBuilder();
      // The cast assumes an HTTP or SOCKS proxy with a socket address. getHostName may do a
      // reverse DNS lookup.
      InetSocketAddress vAddress = (InetSocketAddress) vProxy.address();
      vStrBuilder.append(vAddress.getHostName()).append(":").append(vAddress.getPort());
      return vStrBuilder.toString();
    } catch (URISyntaxException pEx) {
      aLogger.error(SECSErrorCodes.EC_E0_000,
          "Failed to configure SECS with proxy settings. URL: " + pUrl + " " + pEx.getMessage(),
          pEx);
      return "NONE";
    }
  }

}
