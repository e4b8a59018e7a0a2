/*
 * Implements ApplicationRestarter as a lazily created singleton that holds back and then performs
 * a client restart after an update. aboutToLaunchUpdate sets the restart flag and then checks the
 * device unit sessions. If any session still has a running, synchronizing or synchronized service
 * that is not prompting, it shows an informational dialog from a separate thread, polls the
 * sessions every 100 ms until none remain, then waits under a lock until that dialog is closed.
 * After that it shows the final restart notice on the UI thread. shutdownForRestart then closes
 * the workbench found in the context stored by the first init call, so init must come before it.
 */
package com.velnenor.cs.ma3.client.emma.ui;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.api.updateapplicationhandler.ApplicationRestarter;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitSession;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitSessionRepo;
import com.velnenor.cs.ma.fc.core.equipment.session.SessionState;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma3.client.emma.ui.dialog.EmmaMessageDialog;
import com.velnenor.cs.ma3.client.emma.ui.internal.CoreAccess;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.swt.widgets.Display;

/** Starts the process to shutdown and restart the client. */
public class EmmaClientRestarter implements ApplicationRestarter {

    private static LoggerInterface aLogger = LoggingHandler
            .createLogger();

    /**
     * Created on the first getInstance call; the synchronized getter keeps concurrent first calls
     * from creating two instances.
     */
    private static EmmaClientRestarter aInstance;

    /**
     * Pairs with the condition below so the restarting thread can sleep until the dialog thread
     * reports the wait dialog closed.
     */
    private final ReentrantLock aLock = new ReentrantLock();
    private final Condition aDisplayingWaitForServicesDialog = aLock.newCondition();

    /**
     * Set on the caller's thread before the dialog thread starts, and cleared by that thread under
     * aLock; the waiter loops on it to ignore spurious wakeups.
     */
    private boolean aWaitingForServicesDialogVisible;
    /**
     * Set at the start of aboutToLaunchUpdate and never cleared in this class.
     */
    private boolean aLockedForRestart;
    private IEclipseContext aWorkbenchContext;

    private EmmaClientRestarter() {
    }

    /** @return the single instance of EmmaClientRestarter */
    public static synchronized EmmaClientRestarter getInstance() {
        if (aInstance == null) {
            aInstance = new EmmaClientRestarter();
        }
        return aInstance;
    }

    /**
     * Initialized this new EmmaClientRestarter with the workbench (is a singleton, so this method can be called
     * repeatedly with no side effect).
     *
     * @param pWorkbenchContext the completed workbench initialized for this program
     */
    public void init(final IEclipseContext pWorkbenchContext) {
        // Only the first non-null context is kept, and later calls with another context are
        // ignored; a null argument leaves the field unset for a later call.
        if (aWorkbenchContext == null) {
            aWorkbenchContext = pWorkbenchContext;
        }
    }

    @Override
    public void aboutToLaunchUpdate() {
        aLockedForRestart = true;
        aLogger.debug("aboutToLaunchUpdate()");
        // Blocks until no counted services remain and any wait dialog has been dismissed, so the
        // restart notice below always comes after both.
        waitForServicesToFinish();
        
        final Display vDisplay = Display.getDefault();
        // syncExec runs the dialog on the UI thread, and this method returns only after the user
        // closes the restart notice.
        vDisplay.syncExec(() -> EmmaMessageDialog.openInformation(vDisplay.getActiveShell(),
                EmmaUIMessages.EmmaClientRestartDelegate_NewApplicationVersionTitle,
                EmmaUIMessages.EmmaClientRestartDelegate_NewApplicationVersionRestart));
    }
    
    private void waitForServicesToFinish() {
        boolean vHasRunningServices = hasRunningOrSynchingServices();
        // With nothing running, no dialog is shown and the visible flag stays false, so no
        // condition wait happens.
        if (vHasRunningServices) {
            displayWaitForServicesDialog();
            waitForServicesToComplete();
        }
    }

    private static boolean hasRunningOrSynchingServices() {

        final DeviceUnitSessionRepo vDeviceUnitSessionRepo = CoreAccess.getDeviceUnitSessionRepo();
        final List<DeviceUnitSession> vAll = vDeviceUnitSessionRepo.getAll();
        for (DeviceUnitSession vDeviceUnitSession: vAll) {
            SessionState vState = vDeviceUnitSession.getState();

            // A prompting session is skipped before its state is checked, so a RUNNING_SERVICE
            // session whose service prompts does not hold back the restart.
            if (isServiceShowingPrompt(vDeviceUnitSession)) {
                // Sessions whose service is showing a prompt do not count as running
                continue;
            }
            // Any one of these three states in any session gives true; an empty repository gives
            // false.
            if (vState == SessionState.RUNNING_SERVICE || vState == SessionState.SERVICE_SYNCHRONIZED
                    || vState == SessionState.SYNCHRONIZING_SERVICE) {
                return true;
            }
        }
        return false;
    }

    private static boolean isServiceShowingPrompt(final DeviceUnitSession pDeviceUnitSession) {
        final EssService vService = pDeviceUnitSession.getService();
        // A session with no service counts as not prompting.
        if (vService != null && vService.isPromptingService()) {
            return true;
        }
        return false;
    }

    @Override
    public void shutdownForRestart() {
        aLogger.debug("shutdownForRestart()");

        // asyncExec queues the close on the UI thread and returns at once; it needs init to have
        // supplied a workbench context by the time the runnable runs.
        Display.getDefault().asyncExec(() -> {
                aLogger.debug("closing workbench");

                IWorkbench vWorkbench = aWorkbenchContext.get(IWorkbench.class);
                // If the context holds no IWorkbench, the close is skipped.
                if (vWorkbench != null) {
                    vWorkbench.close();
                }
        });
    }

    public boolean isLockedForRestart() {
        return aLockedForRestart;
    }

    /**
     * Get a dialog informing the user that services are running and try to wait for them to finish before continuing.
     */
    private void displayWaitForServicesDialog() {
        aWaitingForServicesDialogVisible = true;
        
        Runnable vR = () -> {
                final Display vDisplay = Display.getDefault();
                // syncExec blocks only this background thread until the user closes the dialog;
                // the calling thread goes on polling services meanwhile.
                vDisplay.syncExec(() -> EmmaMessageDialog.openInformation(vDisplay.getActiveShell(),
                        EmmaUIMessages.EmmaClientRestartDelegate_NewApplicationVersionTitle,
                        EmmaUIMessages.EmmaClientRestartDelegate_NewApplicationVersionDetails));

                aLock.lock();
                try {
                    aWaitingForServicesDialogVisible = false;
                    // Wakes the caller in waitForServicesToComplete; the flag change and the
                    // signal happen under the same lock the waiter holds while it checks the flag.
                    aDisplayingWaitForServicesDialog.signal();
                } finally {
                    aLock.unlock();
                }
        };

        // A separate thread is needed because the dialog blocks until closed, while the caller
        // must keep polling sessions at the same time.
        Thread vThread = Executors.defaultThreadFactory().newThread(vR);
        vThread.start();
    }

    private void waitForServicesToComplete() {

        // Each pass queries the session repository again, so a session that starts a service
        // during the wait also keeps this loop going.
        while (hasRunningOrSynchingServices()) {
            try {
                // Waiting until all services have reached some "finished" state, waking up
                // every now and then to recheck.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // Not important
            }
        }
        // Even once services finish, the restart still waits for the user to close the wait
        // dialog.
        aLock.lock();
        try {
            // await releases aLock while sleeping, which lets the dialog thread take it and clear
            // the flag; the flag is checked again after each wakeup.
            while (aWaitingForServicesDialogVisible) {
                try {
                    aDisplayingWaitForServicesDialog.await();
                } catch (InterruptedException e) {
                    // An interrupt during the wait ends it early; the finally block still releases
                    // the lock.
                    return;
                }
            }
        } finally {
            aLock.unlock();
        }
    }

}
