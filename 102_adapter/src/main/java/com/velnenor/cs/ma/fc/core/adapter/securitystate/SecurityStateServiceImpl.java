/*
 * Reads the synchronization wait time in minutes from preferences and converts it to milliseconds.
 * That value sets the interval of a single SecurityStateSynchronizerJob, which is created once and
 * reused across enable and disable, and also the delay before its first run. enableSynchronization
 * schedules the job and subscribes to SecurityStateSyncEvent so that such an event wakes the
 * sleeping job early. disableSynchronization and unregister both cancel the job and remove both
 * the job's listener and this class's listener.
 */
package com.velnenor.cs.ma.fc.core.adapter.securitystate;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.eventservice.api.Event;
import com.velnenor.cs.ma.client.eventservice.api.EventListener;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.events.SecurityStateSyncEvent;
import com.velnenor.cs.ma.fc.core.adapter.preferences.AdapterPreferences;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;

import java.util.concurrent.TimeUnit;

/**
 * Implementation of {@link SecurityStateService}
 */
public class SecurityStateServiceImpl implements SecurityStateService {

  private static final LoggerInterface aLogger = LoggingHandler.createLogger();
  /**
   * A field initializer runs before the constructor body, so the value is ready for the log line
   * and the job. For example, a preference of 5 gives 300000 ms.
   */
  private final long aDelayMillis =
      TimeUnit.MINUTES.toMillis(PreferenceStorageProvider.getStorageService()
          .getLongValue(AdapterPreferences.SECURITYSTATE_SYNCHER_WAITING_TIME));
  private final SecurityStateSynchronizerJob aSecurityStateSynchronizerJob;

  private EventListener aEventListener;

  /**
   * Instantiates a new Security state service.
   */
  public SecurityStateServiceImpl() {
    aLogger.info(String
        .join("", "Update security-state job wait time was set to: ", String.valueOf(aDelayMillis),
            "ms"));
    aSecurityStateSynchronizerJob = new SecurityStateSynchronizerJob(aDelayMillis);
  }

  @Override
  public void enableSynchronization() {
    // The first synchronization runs only after one full delay, not immediately.
    aSecurityStateSynchronizerJob.schedule(aDelayMillis);
    aLogger.info("Enabled scheduled synchronization of security-states");
    addListener();
  }

  @Override
  public void disableSynchronization() {
    aLogger.info("Disabled scheduled synchronization of security-states");
    unregister();
  }

  @Override
  public void unregister() {
    aSecurityStateSynchronizerJob.cancel();
    aSecurityStateSynchronizerJob.unregisterEventListener();
    removeListener();
  }

  /**
   * Looked up on every call rather than cached.
   */
  private static EventService getEventService() {
    return LookupServices
        .getServiceFromBundle(SecurityStateServiceImpl.class, EventService.class);
  }

  private void addListener() {
    aEventListener = new EventListener() {
      @Override
      public void handleEvent(final Event pEvent) {
        if (pEvent instanceof SecurityStateSyncEvent) {
           // Job.wakeUp moves a sleeping job, one scheduled with a delay, to waiting, so it runs
           // without sitting out the rest of the delay.
           aSecurityStateSynchronizerJob.wakeUp();
        }
      }
    };
    getEventService().addEventListener(
        aEventListener,
        SecurityStateSyncEvent.class);
  }

  private void removeListener() {
    // Removes the listener created by the most recent addListener call.
    getEventService().removeEventListener(aEventListener);
  }
}
