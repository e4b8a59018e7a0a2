package com.velnenor.cs.ma3.serviceclient.core.sessionstats;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.api.client.ClientInfo;
import com.velnenor.cs.osgi.util.OSGiServiceLookUp;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;

/**
 * Creates a DeviceSessionHandler.
 * <p>
 * Don't use this unless you know what you're doing ...
 */
public class DeviceSessionHandlerFactory
{

  private static LoggerInterface aLogger = LoggingHandler.createLogger();
  private static DeviceSessionLoggerManager aLegacyStatsManager = null;

  private DeviceSessionHandlerFactory()
  {
  }

  /**
   * Method should be called once when starting the application.
   * Returned handler should be reused.
   */
  public static DeviceSessionHandler setupDeviceSessionHandler(ClientInfo pCurrentClientInfo)
  {
    // The manager is created and registered as an OSGi service only once per class loader, and
    // later calls reuse it. This check is not synchronized, so concurrent first calls could create
    // two managers.
    if (aLegacyStatsManager == null)
    {
      aLogger.debug("Creating new LegacyStatisticsHandler");
      aLegacyStatsManager = new DeviceSessionLoggerManager();

      // Register manager to be made available as service
      OSGiServiceLookUp serviceLookUp = new OSGiServiceLookUpUtil(DeviceSessionHandlerFactory.class);
      serviceLookUp.registerService(aLegacyStatsManager, DeviceSessionHandler.class);

    }
    else
    {
      aLogger.debug("Reusing existing LegacyStatisticsHandler");
    }

    // The loggers are cleaned up on every call, including when the existing manager is reused.
    aLegacyStatsManager.cleanup();

    // We should be ready to use aLegacyStatsManager now.
    return aLegacyStatsManager;
  }
}
