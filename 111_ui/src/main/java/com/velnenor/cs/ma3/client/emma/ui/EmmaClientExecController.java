package com.velnenor.cs.ma3.client.emma.ui;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.api.updateapplicationhandler.ApplicationExecutionController;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitSession;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitSessionRepo;
import com.velnenor.cs.ma.fc.core.equipment.session.SessionState;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma3.client.emma.ui.dialog.EmmaMessageDialog;
import com.velnenor.cs.ma3.client.emma.ui.internal.CoreAccess;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.swt.widgets.Display;

/**
 * This {@link ApplicationExecutionController} is invoked by core to handle interactions
 * between eclipse and core when installing updates.
 *
 */
public class EmmaClientExecController implements ApplicationExecutionController {

	private static LoggerInterface aLogger = LoggingHandler.createLogger();
	private static EmmaClientExecController aInstance;

	private final ReentrantLock aLock = new ReentrantLock();
	private final Condition aDisplayingWaitForServicesDialog = aLock.newCondition();
	private boolean aWaitingForServicesDialogVisible;
	private boolean aLockedForShutdown;
	private IEclipseContext aWorkbenchContext;

	private EmmaClientExecController() {
	}

	public static synchronized EmmaClientExecController getInstance() {
		if (aInstance == null) {
			aInstance = new EmmaClientExecController();
		}
		return aInstance;
	}

	/**
	 * Only the first context is kept; later calls are ignored.
	 */
	public void init(final IEclipseContext workbenchContext) {
		if (aWorkbenchContext == null) {
			aWorkbenchContext = workbenchContext;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void aboutToLaunchUpdate() {
		// Set before waiting so callers of isLockedForShutdown see the lock while services are
		// still finishing.
		aLockedForShutdown = true;
		aLogger.debug("aboutToLaunchUpdate()");
		waitForServicesToFinish();
		Display vDisplay = Display.getDefault();

		// syncExec blocks this thread until the user closes the restart notice.
		vDisplay.syncExec(() -> EmmaMessageDialog.openInformation(vDisplay.getActiveShell(),
				EmmaUIMessages.EmmaClientRestartDelegate_NewApplicationVersionTitle,
				EmmaUIMessages.EmmaClientRestartDelegate_NewApplicationVersionRestart));
	}

	private void waitForServicesToFinish() {
		boolean vHasRunningServices = hasRunningOrSynchingServices();
		if (vHasRunningServices) {
			//With this method we ensure that as soon the services are done, we can shutdown core without any more user interaction.
			//We put up a dialog and wait until all services have finished, then inform the user that they will need to restart the
			//application manually.
			displayWaitForServicesDialog();
			waitForServicesToComplete();
		}
	}

	/**
	 * @return true if there are running or synchronizing services. Services currently showing prompt are not included.
	 */
	private static boolean hasRunningOrSynchingServices() {
		DeviceUnitSessionRepo vDeviceUnitSessionRepo = CoreAccess.getDeviceUnitSessionRepo();
		List<DeviceUnitSession> vAll = vDeviceUnitSessionRepo.getAll();

		for (DeviceUnitSession vDeviceUnitSession : vAll) {
			SessionState vState = vDeviceUnitSession.getState();

			// Services waiting on a prompt would never finish on their own, so they do not delay
			// the update.
			if (isServiceShowingPrompt(vDeviceUnitSession)) {
				//If service is currently showing a prompt we do not care
				continue;
			}

			if (vState == SessionState.RUNNING_SERVICE || vState == SessionState.SERVICE_SYNCHRONIZED || vState == SessionState.SYNCHRONIZING_SERVICE) {
				return true;
			}
		}

		return false;
	}

	/**
	 * @param pDeviceUnitSession
	 * @return true if service for the session is showing a prompt
	 */
	private static boolean isServiceShowingPrompt(final DeviceUnitSession pDeviceUnitSession) {
		EssService vService = pDeviceUnitSession.getService();
		if (vService != null && vService.isPromptingService()) {
			return true;
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void shutdown() {
		aLogger.debug("shutdown()");
		Display.getDefault().asyncExec(() -> {
			aLogger.debug("closing workbench");
			// Throws if init was never called, because the context is then null.
			IWorkbench workbench = aWorkbenchContext.get(IWorkbench.class);
			if (workbench != null) {
				workbench.close();
			}
		});
	}

	public boolean isLockedForShutdown() {
		return aLockedForShutdown;
	}

	private void displayWaitForServicesDialog() {
		// Set on the calling thread before the dialog thread starts, so the wait loop cannot miss
		// the flag.
		aWaitingForServicesDialogVisible = true;

		Runnable vR = () -> {
			Display vDisplay = Display.getDefault();

			//Part 1. Show a dialog with some information.
			vDisplay.syncExec(() -> EmmaMessageDialog.openInformation(vDisplay.getActiveShell(),
					EmmaUIMessages.EmmaClientRestartDelegate_NewApplicationVersionTitle,
					EmmaUIMessages.EmmaClientRestartDelegate_NewApplicationVersionDetails));

			//Part 2. Signal the waiting thread once the dialog has been closed.
			aLock.lock();
			try {
				//Signal choice has been dealt with
				aWaitingForServicesDialogVisible = false;
				aDisplayingWaitForServicesDialog.signal();
			}
			finally {
				aLock.unlock();
			}
		};

		ThreadFactory vThreadFactory = Executors.defaultThreadFactory();
		// The dialog runs on its own thread so this thread can keep polling services while the
		// modal dialog is open.
		Thread vThread = vThreadFactory.newThread(vR);
		vThread.start();
	}

	private void waitForServicesToComplete() {
		//First wait for services to complete
		while (hasRunningOrSynchingServices()) {
			try {
				Thread.sleep(100);
			}
			catch (InterruptedException pE) {
				//Do nothing
			}
		}

		//We need to wait for the user to manually answer the dialog.
		aLock.lock();
		try {
			// The loop guards against spurious wakeups; the flag is cleared only after the dialog
			// closes.
			while (aWaitingForServicesDialogVisible) {
				try {
					aDisplayingWaitForServicesDialog.await();
				}
				catch (InterruptedException pE) {
					//App shutdown or something, just return
					return;
				}
			}
		}
		finally {
			aLock.unlock();
		}
	}

}
