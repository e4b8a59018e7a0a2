package com.velnenor.cs.ma.fc.core.adapter.securitystate;

/**
 * The {@link SecurityStateService} is responsible of handling security-state synchronization.
 */
public interface SecurityStateService {

  /**
   * Enables a synchronization job that regularly synchronizes all file-crypto services
   * that is configured, with the EMMA-server. The job is cancelled when receiving server-offline
   * event and restarted when receiving server-online event
   */
  void enableSynchronization();

  /**
   * Disables the synchronization job that was turned on.
   */
  void disableSynchronization();

  /**
   * Unregisters OSGI-service event listeners.
   */
  void unregister();
}
