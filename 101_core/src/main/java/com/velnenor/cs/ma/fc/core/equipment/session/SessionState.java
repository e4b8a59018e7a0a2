package com.velnenor.cs.ma.fc.core.equipment.session;

/**
 * Order follows the lifecycle: connect, identify, synchronize, run, complete. FAILED can follow
 * any step.
 */
public enum SessionState {

  CONNECTED, // Initial state for a created session
  RUNNING_IDENTIFICATION, // Identification is ongoing
  IDENTIFIED, // User can run service
  SYNCHRONIZING_SERVICE, // The start btn clicked, the service synchronizing
  SERVICE_SYNCHRONIZED, // The service is ready to run
  RUNNING_SERVICE, // The service execution is ongoing
  SERVICE_COMPLETED, // The service execution is completed
  FAILED; // The last operation failed

}
