/*
 * Tracks device-unit sessions between start and storage, and persists each session once.
 * addCurrentExecution queues a tracking. storeDeviceSession removes it from the queue, then sends
 * tracking data and writes the device-session, service and security service logs. Because removal
 * gates every write, repeat calls for the same tracking are ignored. storeOngoingExecutions drains
 * whatever is still queued, and applicationClosing can stamp a result on queued sessions before
 * that drain. Public mutators synchronize on this instance, and the queue is a Vector.
 */
package com.velnenor.cs.ma3.serviceclient.core.sessionstats;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.device.preferences.DevicePreferences;
import com.velnenor.cs.ma3.serviceclient.core.device.session.CollectedDeviceUnitSessionTracking;
import com.velnenor.cs.ma3.serviceclient.core.sessionstats.servicelog.ATTDeviceSessionLogger;
import com.velnenor.cs.ma3.serviceclient.core.sessionstats.servicelog.DeviceSessionLogger;
import com.velnenor.cs.ma3.serviceclient.core.sessionstats.servicelog.SecServiceLogger;
import com.velnenor.cs.ma3.serviceclient.core.sessionstats.servicelog.ServiceLogger;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;
import com.velnenor.swup.ecs.tracking.api.TrackingService;
import com.velnenor.swup.servicelog.DefaultServiceLogSigner;

import java.util.List;
import java.util.Vector;

class DeviceSessionLoggerManager implements DeviceSessionHandler
{
  private final static LoggerInterface aLogger = LoggingHandler.createLogger();

  // Current ongoing operations
  private final List<CollectedDeviceUnitSessionTracking> aCurrentDevUnitStats = new Vector<>();
  /**
   * The four log writers live as long as the manager; cleanup resets them all together.
   */
  private final ServiceLogger aServiceLogger = new ServiceLogger();
  private final SecServiceLogger aSecServiceLogger = new SecServiceLogger();
  private final DeviceSessionLogger aDeviceSessionLogger = new DeviceSessionLogger();
  private final ATTDeviceSessionLogger aATTDeviceSessionLogger = new ATTDeviceSessionLogger();

  private TrackingService aTrackingService;


  /**
   * setupDeviceSessionHandler calls this on every setup, including when it reuses the existing
   * manager.
   */
  void cleanup()
  {
    aServiceLogger.cleanup();
    aSecServiceLogger.cleanup();
    aDeviceSessionLogger.cleanup();
    aATTDeviceSessionLogger.cleanup();
  }

  @Override
  public synchronized void addCurrentExecution(CollectedDeviceUnitSessionTracking pDevUnitSessionTracking)
  {
    aCurrentDevUnitStats.add(pDevUnitSessionTracking);
    aLogger.debug("Added current execution: " + pDevUnitSessionTracking);
  }

  /**
   * Removes an ongoing execution from the pending queue.
   * 
   * @param pDevUnitSessionTracking the collected session stats
   * @return true if there was any ongoing execution that was removed
   */
  private synchronized boolean removeOngoingExecution(CollectedDeviceUnitSessionTracking pDevUnitSessionTracking)
  {
    // Removal is the single gate that lets storeDeviceSession write a session; it returns false if
    // the tracking is absent.
    return aCurrentDevUnitStats.remove(pDevUnitSessionTracking);
  }

  @Override
  public synchronized boolean storeOngoingExecutions()
  {
    boolean stored = false;
    if (!aCurrentDevUnitStats.isEmpty())
    {
      stored = true;
      try
      {
        // Each pass stores entry 0, and storeDeviceSession removes it, which shrinks the list. The
        // lock held here is reentrant, so the nested synchronized calls do not block.
        while (!aCurrentDevUnitStats.isEmpty())
        {
          // storeDeviceSession removes it from list
          storeDeviceSession(aCurrentDevUnitStats.get(0));
        }
      }
      catch (Throwable e)
      {
        // Catch everything here since the application is terminating.
        aLogger.error("Exception when trying to store ongoing executions, will not handle this since we're terminating",
                      e);
      }
    }
    return stored;
  }

  /**
   * Write device session log, according to the format set in the preferences
   * 
   * @param pDevUnitSessionTracking the collected session stats
   */
  private void writeDeviceSessionLog(CollectedDeviceUnitSessionTracking pDevUnitSessionTracking)
  {
    int fileFormatSelection = PreferenceStorageProvider.getStorageService()
                                                       .getIntegerValue(DevicePreferences.SESSION_LOG_FORMAT);
    // A preference value of 1 selects the AT&T writer; any other value uses the default writer.
    switch (fileFormatSelection)
    {
      case 1:
        aLogger.debug("AT&T device session log format detected");
        aATTDeviceSessionLogger.writeLogFile(pDevUnitSessionTracking);
        break;
      default:
        aLogger.debug("Default device session log format detected");
        aDeviceSessionLogger.writeLogFile(pDevUnitSessionTracking);
        break;
    }
  }

  /**
   * Sends the tracking data to the tracking service.
   */
  private synchronized void storeStatisticsLocally(CollectedDeviceUnitSessionTracking pDevUnitSessionTracking)
  {
    aLogger.debug("Storing tracking: " + pDevUnitSessionTracking);

    // Trackings that were never initiated are neither sent nor stopped; the logs are still written
    // afterwards by storeDeviceSession.
    if (!pDevUnitSessionTracking.isInitiated())
    {
      aLogger.debug("Ignoring tracking:" + pDevUnitSessionTracking.toString());
      return;
    }

    aLogger.info("Storing tracking as ESS");
    getTrackingService().sendTrackingData(pDevUnitSessionTracking.createTrackingRepresentation());

    // Mark the collector as stopped once its data has been sent.
    aLogger.debug("Done storing tracking, stopping collector: " + pDevUnitSessionTracking);
    // stop runs only after sendTrackingData returns, so an exception there leaves the collector
    // running.
    pDevUnitSessionTracking.stop();
  }

  /**
   * Looks up the TrackingService on first use.
   * 
   * @return the currently used TrackingService
   */
  private TrackingService getTrackingService()
  {
    // The service is looked up once and cached; this method is only reached from synchronized
    // storeStatisticsLocally.
    if (aTrackingService == null)
    {
      OSGiServiceLookUpUtil serviceLookUp = new OSGiServiceLookUpUtil(getClass());
      aTrackingService = serviceLookUp.getService(TrackingService.class);
    }
    return aTrackingService;
  }

  @Override
  public synchronized void applicationClosing(boolean pAppIsExiting, boolean pUpdateCompleted)
  {
    // When no update completed, results are left untouched. Otherwise each queued session gets 4
    // if the application is exiting and 8 if not.
    if (pUpdateCompleted)
    {
      int testResult = 8;
      if (pAppIsExiting)
      {
        testResult = 4;
      }

      for (CollectedDeviceUnitSessionTracking devUnit : aCurrentDevUnitStats)
      {
        devUnit.setResult(testResult);
      }
    }
  }

  @Override
  public void storeDeviceSession(CollectedDeviceUnitSessionTracking pDevUnitSessionTracking)
  {
    // Not synchronized itself, but the synchronized removal makes sure only one caller proceeds
    // for a given tracking. The order is tracking data first, then the device-session, signed
    // service and security service logs.
    if (removeOngoingExecution(pDevUnitSessionTracking))
    {
      storeStatisticsLocally(pDevUnitSessionTracking);
      writeDeviceSessionLog(pDevUnitSessionTracking);
      aServiceLogger.writeLogFile(pDevUnitSessionTracking, new DefaultServiceLogSigner());
      aSecServiceLogger.writeLogFile(pDevUnitSessionTracking);
    }
    else
    {
      aLogger.debug("Ignoring store statistics call since already stored (" + pDevUnitSessionTracking + ").");
    }
  }
}
