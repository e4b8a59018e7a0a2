package com.velnenor.cs.ma3.serviceclient.core.sessionstats;

import com.velnenor.cs.ma3.serviceclient.core.device.session.CollectedDeviceUnitSessionTracking;

/**
 * Tracks ongoing device session executions and persists their statistics and logs.
 */
public interface DeviceSessionHandler
{

  /**
   * Adds an ongoing execution to the pending queue.
   * @param pDevUnitSessionTracking the collected session stats
   */
  void addCurrentExecution(CollectedDeviceUnitSessionTracking pDevUnitSessionTracking);

  /**
   * Stores all invoked executions in ongoing queue to avoid information loss when this
   * bundle is terminated.
   * 
   * @return true if there was any ongoing execution that was stored.
   */
  boolean storeOngoingExecutions();

  /**
   * Stores a pending session if it is still in the ongoing queue.
   * 
   * @param pDevUnitSessionTracking the collected session stats
   */
  void storeDeviceSession(CollectedDeviceUnitSessionTracking pDevUnitSessionTracking);

  /**
   * Sets the result of all ongoing sessions when an update is completed.
   * 
   * @param pAppIsExiting if the application is exiting 
   * @param pUpdateCompleted if an update is completed
   */
  void applicationClosing(boolean pAppIsExiting, boolean pUpdateCompleted);

}
