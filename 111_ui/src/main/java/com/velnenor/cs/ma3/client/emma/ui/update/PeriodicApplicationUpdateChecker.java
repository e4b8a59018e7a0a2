/*
 * Periodically asks an application updater whether a newer client version exists and, when one
 * does, runs the update behind a progress dialog on the display thread. Scheduling follows
 * connection events: offline and server-connection-check events shut the executor down, and online
 * events start a new one at the configured interval. aRescheduleNeeded decides whether an online
 * event may restart the checks. It is cleared when a schedule starts and set again on shutdown or
 * when an update fails or is not performed. Nothing is scheduled until startPeriodicCheck
 * registers the listener and an online event follows.
 */
package com.velnenor.cs.ma3.client.emma.ui.update;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.os.UnsupportedOsException;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.security.InvalidSignatureException;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.api.UpdateApplicationHandlerService;
import com.velnenor.cs.ma.client.api.updateapplicationhandler.ApplicationExecutionController;
import com.velnenor.cs.ma.client.api.updateapplicationhandler.ApplicationUpdater;
import com.velnenor.cs.ma.client.api.updateapplicationhandler.UpdateStatus;
import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;
import com.velnenor.cs.ma.client.eventservice.api.Event;
import com.velnenor.cs.ma.client.eventservice.api.EventListener;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.communication.CheckServerConnectionEvent;
import com.velnenor.cs.ma.client.eventservice.api.communication.OfflineEvent;
import com.velnenor.cs.ma.client.eventservice.api.communication.OnlineEvent;
import com.velnenor.cs.ma3.client.emma.ui.dialog.EmmaMessageDialog;
import com.velnenor.cs.ma3.client.emma.ui.dialog.EmmaProgressDialog;
import com.velnenor.cs.ma3.client.emma.ui.dialog.RunnableWithProgress;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Optional;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.widgets.Display;

public class PeriodicApplicationUpdateChecker {

    static LoggerInterface aLogger = LoggingHandler.createLogger();
    /**
     * In seconds, converted from the service's minutes. For example, 60 minutes becomes 3600, used
     * both as the first delay and as the delay between checks.
     */
    private final long aVersionCheckInterval;
    /**
     * Replaced by a fresh executor on each reschedule, because a shut-down executor cannot run new
     * tasks.
     */
    private ScheduledExecutorService aExecutorService;
    final ApplicationExecutionController aApplicationRestarter;
    private final String aUpdateJobMessage;
    /**
     * Field initializers run before the constructor body, so the service is ready when the
     * interval is read.
     */
    private final UpdateApplicationHandlerService aApplicationHandlerService = getUpdateApplicationHandlerService();
    /**
     * True when the next online event may start a new schedule.
     */
    boolean aRescheduleNeeded;

    /**
     * Class for scheduling periodic checks for application updates.
     * 
     * The reference to the method pApplicationRestarter is a method that will be called just before the new version of
     * the client is started and the client is shut down. This method shall typically make sure that any ongoing
     * operations are stopped before the restart occurs.
     * 
     * @param pApplicationRestarter Method to be called just before the startup of a new application
     * @param pUpdateJobMessage Message to be shown to user when starting the update job
     */
    public PeriodicApplicationUpdateChecker(ApplicationExecutionController pApplicationRestarter,
        String pUpdateJobMessage) {
        long vIntervalMinutes = aApplicationHandlerService.getPeriodicUpdateInterval();
        aVersionCheckInterval = TimeUnit.SECONDS.convert(vIntervalMinutes, TimeUnit.MINUTES);
        aApplicationRestarter = pApplicationRestarter;
        aExecutorService = Executors.newSingleThreadScheduledExecutor();
        // Shutting down at once lets the first reschedule see isShutdown true and create a working
        // schedule.
        aExecutorService.shutdown();
        aUpdateJobMessage = pUpdateJobMessage;
    }

    /**
     * Starts regular checks for application updates
     */
    public void startPeriodicCheck() {
        // Set before the updater check so the first online event can start the checks.
        aRescheduleNeeded = true;
        Optional<ApplicationUpdater> vApplicationUpdater = getUpdateApplicationHandlerService().getApplicationUpdater();
        // Without an updater no listener is registered, so no check ever runs.
        if (!vApplicationUpdater.isPresent()) {
            aLogger.debug("Cannot start periodic check for updates due to application updater is not present");
            return;
        }
        // Registered for AbstractEvent and filtered below with instanceof checks.
        getEventService().addEventListener(new EventListener() {
            @Override
            public void handleEvent(@SuppressWarnings("hiding") Event pEvent) {
                synchronized (this) {
                    if (pEvent instanceof CheckServerConnectionEvent || pEvent instanceof OfflineEvent) {
                        // Only a running executor is shut down, and the flag is set so the next
                        // online event can restart it.
                        if (!aExecutorService.isShutdown()) {
                            aLogger.debug("Shutting down PeriodicApplicationUpdateChecker");
                            aExecutorService.shutdown();
                            aRescheduleNeeded = true;
                        }
                    }
                    if (pEvent instanceof OnlineEvent) {
                        if (vApplicationUpdater.isPresent()) {
                            reschedule(vApplicationUpdater.get());
                        }
                    }
                }
            }
        } , AbstractEvent.class);
    }

    /**
     * Does nothing unless the executor is shut down and the flag is set. A second online event
     * while checks run is ignored. After a performed update the flag is false, so checks do not
     * restart.
     */
    private synchronized void reschedule(ApplicationUpdater vApplicationUpdater) {
        if (aExecutorService.isShutdown() && aRescheduleNeeded) {
            aRescheduleNeeded = false;
            aExecutorService = Executors.newSingleThreadScheduledExecutor();
            // With a fixed delay, the next check starts one interval after the previous one
            // finishes, so checks never overlap.
            aExecutorService.scheduleWithFixedDelay(createNewVerifier(vApplicationUpdater), aVersionCheckInterval,
                    aVersionCheckInterval, TimeUnit.SECONDS);
            aLogger.debug("PeriodicApplicationUpdateChecker started with interval: "
                + TimeUnit.MINUTES.convert(aVersionCheckInterval, TimeUnit.SECONDS) + " minutes.");
        }
    }

    /**
     * Busy updaters are skipped for this round. When an update is available, the executor is shut
     * down so no further checks run, and the update then runs in this executor thread. Any other
     * status does nothing until the next run.
     */
    Runnable createNewVerifier(ApplicationUpdater pUpdater) {
        Runnable vNewRunner = () -> {
            aLogger.debug("Periodic check of application update");

            if (pUpdater.isBusy()) {
                aLogger.bindToAllSessions();
                aLogger.debug("Application updater is busy");
                aLogger.removeSessionBindings();
                return;
            }
            if (pUpdater.checkForNewVersion() == UpdateStatus.UPDATE_AVAILABLE) {
                aLogger.bindToAllSessions();
                aLogger.debug("New application version detected.");
                // shutdown does not stop the current task, so the update below still runs.
                aExecutorService.shutdown();
                update(pUpdater, aUpdateJobMessage);
                aLogger.removeSessionBindings();
            }
        };
        return vNewRunner;
    }

    private void update(final ApplicationUpdater pUpdater, final String pUpdateJobMessage) {
        // syncExec blocks the executor thread until the dialog and the update have finished.
        Display.getDefault().syncExec(() -> {
            final EmmaProgressDialog vProgressDialog = new EmmaProgressDialog(Display.getCurrent().getActiveShell(),
                    EmmaUIMessages.PeriodicCheckForUpdates_DownloadingUpdateTitle,
                    EmmaUIMessages.PeriodicCheckForUpdates_DownloadingUpdateText, false) {
                @Override
                public int getTotalWorked() {
                    return 0;
                }

                @Override
                public int getTotalWork() {
                    return 0;
                }
            };
            try {
                vProgressDialog.run(new RunnableWithProgress() {
                    @Override
                    public void run(ProgressMonitor pProgressMonitor) throws InvocationTargetException {
                        try {
                            synchronized (this) {
                                // update returns true when the update was performed. The flag
                                // takes the opposite, so a false result lets the next online event
                                // restart the checks.
                                aRescheduleNeeded = !pUpdater.update(aApplicationRestarter, pProgressMonitor,
                                        pUpdateJobMessage);
                                if (aRescheduleNeeded) {
                                    aLogger.warn("Application update was found, but update was not performed. "
                                        + "Periodic check for updates will be rescheduled after next online event.");
                                }
                            }
                        } catch (IOException pIOException) {
                            // Wrapping lets the IOException leave the dialog run and reach the
                            // outer catch, which sets the flag and shows an error dialog.
                            throw new InvocationTargetException(pIOException);
                        } catch (UnsupportedOsException pEx) {
                            // Only logged, and the flag keeps its current value.
                            aLogger.warn("Detected unsupported OS during periodic check for application updates");
                        } catch (InvalidSignatureException pEx) {
                            aLogger.warn("Periodic check for application updates failed. New check will be rescheduled "
                                + "after next online event.", pEx);
                            aRescheduleNeeded = true;
                        }
                    }
                });
            } catch (InvocationTargetException vITException) {
                // Covers any InvocationTargetException from the dialog run, including a wrapped
                // IOException, and allows the checks to restart on the next online event.
                aRescheduleNeeded = true;
                aLogger.debug("Periodic application update failed: " + vITException.getMessage(), vITException);
                EmmaMessageDialog.openError(Display.getCurrent().getActiveShell(),
                        EmmaUIMessages.PeriodicCheckForUpdates_UpdateFailedTitle,
                        EmmaUIMessages.PeriodicCheckForUpdates_UpdateFailedText);
            }
        });
    }

    private UpdateApplicationHandlerService getUpdateApplicationHandlerService() {
        // Looked up from this class's bundle on each call.
        return LookupServices.getServiceFromBundle(getClass(), UpdateApplicationHandlerService.class);
    }

    private EventService getEventService() {
        return LookupServices.getServiceFromBundle(getClass(), EventService.class);
    }
}
