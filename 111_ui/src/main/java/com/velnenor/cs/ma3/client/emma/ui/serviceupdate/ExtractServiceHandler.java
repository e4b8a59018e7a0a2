/*
 * Drives the extract-service dialog and the extraction it starts. Executing the menu command posts
 * a menu-click event and opens a dialog that shares one ServiceListLogic with this handler, while
 * a background thread fills that list from the local service repository. Extraction runs on its
 * own thread: the selected services are synchronized first, failures are shown in a blocking
 * dialog, and only the services that synchronized successfully go to a ServiceExporter that writes
 * into the chosen folder using the given pattern. Because the work runs off the UI thread, every
 * dialog call is routed through the shell's display. A listener registered in the constructor
 * reloads the list whenever a denied-access event arrives.
 */
package com.velnenor.cs.ma3.client.emma.ui.serviceupdate;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.progress.ProgressToBytesUtil;
import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.api.product.ProductStorage;
import com.velnenor.cs.ma.client.api.securitystate.SecurityStateStorage;
import com.velnenor.cs.ma.client.eventservice.api.Event;
import com.velnenor.cs.ma.client.eventservice.api.EventListener;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.communication.DeniedAccessEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.MenuClickEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.extractservice.ExtractServiceEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBType;
import com.velnenor.cs.ma.fc.core.dao.DataAccessException;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitSessionRepo;
import com.velnenor.cs.ma.fc.domain.filedownload.diskspace.DiskSpaceException;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.localstorage.archive.ServiceExporter;
import com.velnenor.cs.ma3.client.emma.ui.dialog.EmmaMessageDialog;
import com.velnenor.cs.ma3.client.emma.ui.dialog.EmmaProgressDialog;
import com.velnenor.cs.ma3.client.emma.ui.internal.CoreAccess;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIErrorCodes;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;
import com.velnenor.cs.ma3.client.emma.ui.servicelist.ServiceListInfo;
import com.velnenor.cs.ma3.client.emma.ui.servicelist.ServiceListLogic;
import com.velnenor.cs.ma3.client.emma.ui.servicelist.ServiceSynchInfoUtil;
import com.velnenor.cs.ma3.client.emma.ui.serviceupdate.synchronization.ServiceUpdateResult;

import jakarta.inject.Inject;

import java.io.File;
import java.text.MessageFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Class used to handle the Extract Service Dialog. This class also performs the extraction of
 * the local services.
 */
@SuppressWarnings("restriction")
public class ExtractServiceHandler extends AbstractServiceSynchronizationHandler implements
        LocalServiceAccess {

	/**
	 * Injected by the framework and only read in execute, where it resolves the extract-service
	 * command to get its description.
	 */
	@Inject
	private ECommandService commandService;

	private static LoggerInterface aLogger = LoggingHandler.createLogger();

	private EventListener aEventListener;

	/**
	 * Shared with the dialog created in execute; refreshList pushes the service rows into it and
	 * getServiceSelection reads the user's selection back out of it.
	 */
	private final ServiceListLogic aServiceListLogic = new ServiceListLogic();

	/**
	 * Constructor.
	 */
	public ExtractServiceHandler() {
		// Registration is skipped when the bundle lookup returns null, so the list then does not
		// reload on denied-access events.
		EventService vEventService = getEventService();
		if (vEventService != null) {
			vEventService.addEventListener(getEventListener(), DeniedAccessEvent.class);
		}
	}

	@Override
	public boolean deleteServices(final Shell pShell, final List<EssService> pServiceList) {
		// Opened with syncExec so the dialog is showing before the loop reports progress to it.
		final EmmaProgressDialog vDialog = new EmmaProgressDialog(pShell,
				EmmaUIMessages.LocalUpdateHandler_DeletingService);
		pShell.getDisplay().syncExec(vDialog::open);
		int vTotal = pServiceList.size();
		aLogger.debug("Deleting " + vTotal + " services.");
		String vTaskName = MessageFormat.format(EmmaUIMessages.LocalDataUpdater_deleteServicesTask,
				vTotal);
		vDialog.beginTask(vTaskName, vTotal, true);
		try {
			for (EssService vService : pServiceList) {
				aLocalServiceRepo.deleteService(vService);
				// Cancellation is checked only after a delete, so the service being deleted at
				// that moment is always removed. For example, with 3 services and a cancel during
				// the first, one is deleted and the method returns true.
				if (vDialog.isCanceled()) {
					return true;
				}
				vDialog.worked(1);
			}
			return true;
		} catch (DataAccessException pException) {
			aLogger.error(EmmaUIErrorCodes.EC_B1_01B, "Failed to delete local services: " + pException.getMessage(),
					pException);
			// A data-access failure is the only path that returns false; a cancel, whether seen by
			// isCanceled or thrown as UserCanceledException, counts as success.
			return false;
		} catch (UserCanceledException pUserCancelled) {
			aLogger.debug("The user canceled the deletion of local services");
			aLogger.trace(pUserCancelled);
			return true;
		} finally {
			// Runs on every path, so the progress dialog is finished and closed even after an
			// early return or an exception.
			vDialog.done();
			vDialog.closeDialog();
		}
	}

	@Execute
	public Object execute(final Shell shell) {
		// Log the UB event
		Command vCommand = this.commandService.getCommand("cs.ma3.client.emma.ui.command.extractService");
		try {
			String vDescription = vCommand.getDescription();
			getEventService().postEvent(new MenuClickEvent(vDescription));
		} catch (NotDefinedException pEx) {
			aLogger.error("Failed to get the command description.", pEx);
		}
		// Open the dialog
		ExtractServiceDialog vDialog = new ExtractServiceDialog(shell, aServiceListLogic, this);
		vDialog.create();
		// The list is filled on a separate thread because open below blocks until the dialog
		// closes, so this thread must start before open to populate the list while the dialog is
		// showing.
		Thread vThread = new Thread() {

			@Override
			public void run() {
				refreshList();
			}
		};
		vThread.start();
		vDialog.setBlockOnOpen(true);
		vDialog.open();
		return null;
	}

	@Override
	public void exportSelectedServices(final Shell pShell) {
	}

	@Override
	public void extractSelectedServices(final Shell pShell, final File pFolder, final String pPattern) {
		List<EssService> vSelectedServices = getServiceSelection();
		// The usage event is posted with the selection size even when folder or pattern is null
		// and nothing is extracted.
		getEventService().postEvent(new ExtractServiceEvent(vSelectedServices.size(), UBType.EXTRACT_SERVICE));

		if (pFolder != null && pPattern != null) {
			updateAndExtractService(vSelectedServices, pFolder, pPattern, pShell);
		}
	}

	@Override
	public List<String> extractPreview(final Shell pShell, final File pFolder, final String pPattern) {
		if (pFolder != null && pPattern != null) {
			return getExtractPreview(getServiceSelection(), pFolder, pPattern, pShell);
		}
		// Null, not an empty list, signals that no preview could be built because the folder or
		// pattern is missing.
		return null;
	}

	@Override
	public List<EssService> getServiceSelection() {
		return aServiceListLogic.getSelectedServices();
	}

	@Override
	public void importServiceArchive(final Shell pShell) {
	}

	private void updateAndExtractService(final List<EssService> pServiceSelection, final File pFolder,
			final String pPattern, final Shell pShell) {
		final EmmaProgressDialog vDialog = new EmmaProgressDialog(pShell,
				EmmaUIMessages.ExtractServiceDialog_ExtractService);
		// Runs on a named background thread so synchronization and extraction do not block the UI
		// thread; every UI call inside goes through the shell's display.
		new Thread(() -> {
			try {
				pShell.getDisplay().syncExec(vDialog::open);

				ServiceUpdateResult vSynchronizerResult = synchronizeServices(pShell, pServiceSelection);

				// Blocks this thread until the user dismisses any failure dialog. For example,
				// with 5 selected services of which 2 fail, the error is shown and the list
				// refreshed, then the 3 successful services are extracted.
				displayUpdateInformation(pShell, vSynchronizerResult);
				if (!vSynchronizerResult.getSuccessfulServices().isEmpty()) {
					ProductStorage vProdStorage = CoreAccess.getService(ProductStorage.class);
					SecurityStateStorage vSecurityStateStorage = CoreAccess
							.getService(SecurityStateStorage.class);
					ServiceExporter vServiceExporter = new ServiceExporter(vProdStorage, vSecurityStateStorage);
					// Only the services that synchronized successfully are exported, and the task
					// message is formatted with their count; the exporter reports progress to the
					// same dialog and returns the log text shown afterwards.
					String vLog = vServiceExporter.extract(vSynchronizerResult.getSuccessfulServices(),
							pFolder, pPattern,
							MessageFormat.format(
									EmmaUIMessages.ExtractServiceDialog_ExtractingTaskMessage,
									vSynchronizerResult.getSuccessfulServices().size()),
							vDialog);
					pShell.getDisplay().asyncExec(() -> EmmaProgressDialog.openInformation(pShell,
							EmmaUIMessages.ExtractServiceDialog_ServiceExtractionDoneMessage, vLog));

				}
				else {
					// Reached when no service synchronized successfully, so no export is attempted
					// at all.
					pShell.getDisplay().asyncExec(
							() -> EmmaProgressDialog.openError(pShell,
									EmmaUIMessages.ExtractServiceDialog_ServiceExtractionFailed,
									EmmaUIMessages.LocalUpdateDialog_FailedToUpdateServices));
				}
			} catch (UserCanceledException pUCEx) {
				// A cancel is only logged; unlike the other failures it shows no error and does
				// not refresh the list.
				aLogger.debug("User canceled service extraction.");
				aLogger.trace(pUCEx);
			} catch (DiskSpaceException pDSEx) {
				aLogger.error("Insufficient disk space", pDSEx);
				// The message gives the additional space needed, converted to a readable size
				// string, and the drive root that lacks it.
				showError(pShell, EmmaUIMessages.LocalServiceHandler_ServiceExportFailed,
						MessageFormat.format(EmmaUIMessages.ServiceExecutionWrapper_InsufficientDiskSpace,
								ProgressToBytesUtil.bytesToSizeString(pDSEx.getAdditionalBytesNeeded()),
								pDSEx.getDriveRoot()));
				refreshList();
			} catch (Exception pEx) {
				aLogger.error("Exception when extracting service", pEx);
				String vDetails = pEx.getMessage();
				showError(pShell, EmmaUIMessages.ApplicationNotificationUI_ErrorTitle,
						"Failed to export service archive\n" + vDetails);
				refreshList();
			} finally {
				// Closing is posted asynchronously from the finally block, so the progress dialog
				// closes after success, cancel or any caught exception.
				pShell.getDisplay().asyncExec(vDialog::close);
			}
		}, "ServiceExport").start();
	}

	/**
	 * Builds a fresh exporter from the core product and security-state storages and asks it only
	 * for a preview of the target names, without running synchronization.
	 */
	private List<String> getExtractPreview(final List<EssService> pServiceSelection, final File pFolder,
			final String pPattern, final Shell pShell) {
		ProductStorage vProdStorage = CoreAccess.getService(ProductStorage.class);
		SecurityStateStorage vSecurityStateStorage = CoreAccess.getService(SecurityStateStorage.class);
		ServiceExporter vServiceExporter = new ServiceExporter(vProdStorage, vSecurityStateStorage);
		return vServiceExporter.preview(pServiceSelection, pFolder, pPattern);
	}

	@Override
	public void refreshList() {
		// Called both from background threads and, through the denied-access listener, on the UI
		// thread.
		try {
			List<EssService> vAllLocalServices = aLocalServiceRepo.getAllLocalServices();
			List<ServiceListInfo> vServiceInfoList = new LinkedList<ServiceListInfo>();

			DeviceUnitSessionRepo vDeviceUnitSessionRepo = CoreAccess.getDeviceUnitSessionRepo();

			for (EssService vService : vAllLocalServices) {
				// Each local service becomes one row that carries its synchronization date and a
				// flag telling whether a device session is currently executing it.
				Date vSynchDate = ServiceSynchInfoUtil.getSynchDate(vService);
				ServiceListInfo vServiceInfo = new ServiceListInfo(vService, vSynchDate);

				boolean vIsRunning = vDeviceUnitSessionRepo.isExecutingService(vService);
				vServiceInfo.setIsCurrentlyExecuting(vIsRunning);

				vServiceInfoList.add(vServiceInfo);
			}

			aServiceListLogic.setServices(vServiceInfoList, false);

		} catch (DataAccessException pDataAccessException) {
			aLogger.error(EmmaUIErrorCodes.EC_B1_01C,
					"Failed to get local services: " + pDataAccessException.getMessage(),
					pDataAccessException);
		}
	}

	@Override
	public ServiceUpdateResult updateServices(final Shell pShell, final List<EssService> pServices) {
		return synchronizeServices(pShell, pServices);
	}

	private void displayUpdateInformation(final Shell pShell, final ServiceUpdateResult pSynchronizerResult) {
		// Shows a dialog and refreshes the list only when some service failed; a fully successful
		// result passes through silently.
		if (pSynchronizerResult.hasFailedServices()) {
			showBlockingErrorDialog(pShell, EmmaUIMessages.LocalUpdateDialog_FailedToUpdateServices,
					pSynchronizerResult.getResultDialogMessage(), pSynchronizerResult.getDetailedMessage());
			refreshList();
		}
	}

	private void showBlockingErrorDialog(final Shell pShell, final String pTitle, final String pMessage,
			final String pExtendedMessage) {
		// syncExec makes the calling background thread wait until the dialog is dismissed, unlike
		// showError, which posts the dialog with asyncExec and returns at once.
		pShell.getDisplay().syncExec(() -> EmmaMessageDialog.openError(pShell, pTitle, pMessage, pExtendedMessage));
	}

	/**
	 * Convenience overload that shows the error without an extended message.
	 */
	private static void showError(final Shell pShell, final String pTitle, final String pDetails) {
		showError(pShell, pTitle, pDetails, null);
	}

	private static void showError(final Shell pShell, final String pTitle, final String pDetails,
			final String pExtendedMessage) {
		pShell.getDisplay().asyncExec(() -> EmmaMessageDialog.openError(pShell, pTitle, pDetails, pExtendedMessage));
	}

	private EventListener getEventListener() {
		// Created lazily and cached, so every call returns the same listener instance.
		if (aEventListener == null) {
			aEventListener = new EventListener() {
				@Override
				public void handleEvent(final Event pEvent) {
					if (pEvent instanceof DeniedAccessEvent) {
						Display vDisplay = Display.getDefault();
						// Without a default display there is no UI thread to post the refresh to,
						// so the event is ignored.
						if (vDisplay == null) {
							return;
						}
						vDisplay.asyncExec(ExtractServiceHandler.this::refreshList);
					}
				}
			};
		}
		return aEventListener;
	}

	private EventService getEventService() {
		// Looked up again on every call rather than cached.
		return LookupServices.getServiceFromBundle(getClass(), EventService.class);
	}

}
