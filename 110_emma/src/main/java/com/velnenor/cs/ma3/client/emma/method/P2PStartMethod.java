/*
 * Builds a P2P controller from preference values and starts it only when the P2PEnabled preference
 * is set. setUpP2PSupport reads the server port and multicast configuration and passes them with
 * an OSGi service lookup helper to the factory. The controller is returned as a
 * FileDownloaderFactory whether it was started, left disabled or failed to start.
 */
package com.velnenor.cs.ma3.client.emma.method;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.filedownload.FileDownloaderFactory;
import com.velnenor.cs.ma.fc.p2p.P2PController;
import com.velnenor.cs.ma.fc.p2p.P2PControllerFactory;
import com.velnenor.cs.ma3.client.emma.internal.EmmaErrorCodes;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;

import java.io.IOException;

import org.eclipse.jface.preference.IPreferenceStore;
import org.osgi.framework.BundleContext;

public class P2PStartMethod
{
  /**
   * Logger.
   */
  private static LoggerInterface aLogger = LoggingHandler.createLogger();

  private final IPreferenceStore aPrefs;

  private P2PController          aP2PController;

  public P2PStartMethod(IPreferenceStore pPrefs)
  {
    aPrefs = pPrefs;
  }

  public FileDownloaderFactory configureAndStart()
  {
    aP2PController = setUpP2PSupport();
    boolean vP2POn = aPrefs.getBoolean("P2PEnabled");
    if (vP2POn) {
      try {
        // A start failure is only logged as a warning; the controller is still returned.
        aP2PController.start();
      } catch (IOException pIOEx) {
        aLogger.warn(EmmaErrorCodes.EC_B0_009, "P2P couldn't be started: " + pIOEx.getMessage(), pIOEx);
      }
    } else {
      aLogger.info("P2P disabled");
    }
    return aP2PController;
  }

  P2PController setUpP2PSupport()
  {
    // Port and multicast settings are read on each call, so preference changes apply to the next
    // controller created.
    int vServerPort = aPrefs.getInt("P2PServerPort");
    String vMulticastConfig = aPrefs.getString("P2PMulticastConfig");

    return P2PControllerFactory.create(vMulticastConfig, vServerPort, getOSGiServiceLookUpUtil());
  }

  private OSGiServiceLookUpUtil getOSGiServiceLookUpUtil()
  {
    BundleContext vContext = OSGiServiceLookUpUtil.getBundleContextFromClass(getClass());
    // Without a bundle context, the factory receives null in place of the lookup helper.
    if (vContext != null) {
      return new OSGiServiceLookUpUtil(vContext);
    }
    return null;
  }
}
