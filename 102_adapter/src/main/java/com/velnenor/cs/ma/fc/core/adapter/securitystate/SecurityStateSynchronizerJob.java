/*
 * Defines an Eclipse system job that calls the SecurityStateSynchronizer service and then
 * reschedules itself after the fixed delay, forming a periodic loop. A listener registered in the
 * constructor stops the loop on offline or connection-check events and restarts it on an online
 * event. A private flag makes each transition act once. Services are looked up on each use and
 * wrapped in Optional, so an absent service skips the work instead of failing.
 */
package com.velnenor.cs.ma.fc.core.adapter.securitystate;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.core.EmmaException;
import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;
import com.velnenor.cs.ma.client.eventservice.api.Event;
import com.velnenor.cs.ma.client.eventservice.api.EventListener;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.communication.CheckServerConnectionEvent;
import com.velnenor.cs.ma.client.eventservice.api.communication.OfflineEvent;
import com.velnenor.cs.ma.client.eventservice.api.communication.OnlineEvent;
import com.velnenor.cs.ma.fc.core.securitystate.SecurityStateSynchronizer;

import java.util.Optional;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Job that synchronizes all security-states.
 */
public class SecurityStateSynchronizerJob extends Job {

  private static final LoggerInterface aLogger = LoggingHandler.createLogger();

  private final long aDelayMillis;
  private final EventListener aEventListener;

  /**
   * Instantiates a new security-state synchronizer job.
   *
   * @param pDelayMillis the delay in milliseconds
   */
  public SecurityStateSynchronizerJob(final long pDelayMillis) {
    super("Update security-states job");
    // A system job is hidden from the default progress UI.
    setSystem(true);

    aDelayMillis = pDelayMillis;

    aEventListener = new EventListener() {

      // This flag tracks only cancellations made by the listener itself. A cancel issued through
      // the service's unregister does not change it.
      private boolean aIsCancelled = false;

      @Override
      public void handleEvent(final Event pEvent) {
        // With repeated offline events, the first one cancels the job and the rest are ignored
        // until an online event arrives.
        if ((pEvent instanceof CheckServerConnectionEvent || pEvent instanceof OfflineEvent) &&
            aIsCancelled == false) {
          cancel();
          aIsCancelled = true;
          aLogger.debug("SecurityStateSynchronizerJob stopped");
        }

        // An online event while the job is not stopped is ignored, which avoids a second schedule.
        if (pEvent instanceof OnlineEvent && aIsCancelled == true) {
          schedule(aDelayMillis);
          aIsCancelled = false;
          aLogger.debug("SecurityStateSynchronizerJob started");
        }
      }
    };
    // Registered for AbstractEvent, so the listener receives every subtype and filters by
    // instanceof. If no event service exists at construction, the job never reacts to connectivity
    // events.
    getEventService().ifPresent(pEventService -> pEventService.addEventListener(
        aEventListener, AbstractEvent.class));
  }

  @Override
  protected IStatus run(final IProgressMonitor pMonitor) {
    try {
      Optional<SecurityStateSynchronizer> vSecurityStateSynchronizer =
          getSecurityStateSynchronizer();
      if (vSecurityStateSynchronizer.isPresent()) {
        // When the synchronizer service is absent, this run does nothing but still reschedules.
        vSecurityStateSynchronizer.get().synchronize();
      }
    } catch (EmmaException pException) {
      //If error happens at a scheduled run, we will try again later, accept the exception
    } finally {
      // Runs in finally, so the loop continues after an EmmaException or any other exception. It
      // stops only when the run's monitor reports cancellation, as after cancel() during a run.
      if (!pMonitor.isCanceled()) {
        schedule(aDelayMillis);
      }
    }
    // Always returns OK, so failed synchronizations never surface as an error status.
    return Status.OK_STATUS;
  }

  /**
   * Unregister event listener.
   */
  public void unregisterEventListener() {
    getEventService().ifPresent(pEventService -> pEventService.removeEventListener(aEventListener));
  }

  private static Optional<SecurityStateSynchronizer> getSecurityStateSynchronizer() {
    return Optional.ofNullable(
        LookupServices
            .getServiceFromBundle(
                SecurityStateSynchronizerJob.class, SecurityStateSynchronizer.class));
  }

  private static Optional<EventService> getEventService() {
    return Optional.ofNullable(
        LookupServices
            .getServiceFromBundle(SecurityStateSynchronizerJob.class, EventService.class));
  }
}
