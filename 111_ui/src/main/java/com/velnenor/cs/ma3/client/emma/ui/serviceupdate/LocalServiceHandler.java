/*
 * Backs the dialog that manages locally stored services, letting the user delete them, refresh
 * their list, synchronize them, import an .eesa archive and export them into one. A single
 * ServiceListLogic holds the list. refreshList fills it from the local service repository, and the
 * dialog and getServiceSelection read the user's selection back from it. Long work runs off the UI
 * thread: export has its own thread, and deletion shows a progress dialog through syncExec.
 * Results reach the user as dialogs posted to the display, with syncExec where the worker must
 * wait and asyncExec where it need not. A DeniedAccessEvent listener refreshes the list whenever
 * access is denied.
 */
package com.velnenor.cs.ma3.client.emma.ui.serviceupdate;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.progress.ProgressToBytesUtil;
import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.generic.stream.StreamUtils;
import com.velnenor.cs.ma.client.api.product.ProductStorage;
import com.velnenor.cs.ma.client.api.securitystate.SecurityStateStorage;
import com.velnenor.cs.ma.client.eventservice.api.Event;
import com.velnenor.cs.ma.client.eventservice.api.EventListener;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.communication.DeniedAccessEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.MenuClickEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.managelocalservices.ManageLocalServicesEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBType;
import com.velnenor.cs.ma.fc.core.dao.DataAccessException;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitSessionRepo;
import com.velnenor.cs.ma.fc.domain.filedownload.diskspace.DiskSpaceException;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.localstorage.archive.EmmaServiceArchive;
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
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Handles operations related to local services.
 */
public class LocalServiceHandler extends AbstractServiceSynchronizationHandler implements LocalServiceAccess {
    /**
     * Shared by all instances, because the field is static and the static helpers have no instance
     * to use.
     */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Created lazily by getEventListener and then reused, so the constructor registers one
     * listener instance.
     */
    private EventListener aEventListener;

    /**
     * Passed to ManageLocalServicesDialog in execute, so the list the dialog shows and the
     * selection that getServiceSelection returns both come from this object.
     */
    private final ServiceListLogic aServiceListLogic = new ServiceListLogic();

    /**
     * Set by field injection after the no-argument constructor has run, so it can be used in
     * execute but not in the constructor.
     */
    @Inject
    private ECommandService commandService;

    /**
     * Instantiate a handler for local services.
     */
    public LocalServiceHandler() {
        // The lookup may find no event service, so registration is skipped in that case and the
        // handler then never refreshes on denied access.
        EventService vEventService = getEventService();
        if (vEventService != null) {
            vEventService.addEventListener(getEventListener(), DeniedAccessEvent.class);
        }
    }

    /**
     * Asks for a save path and forces the archive extension, checked without regard to case.
     * "backup" becomes "backup.eesa", while "Backup.EESA" is kept as typed. Returns null when the
     * user cancels, which callers treat as "do not export".
     */
    static File getExportFileName(Shell pShell) {
        FileDialog vFileDialog = new FileDialog(pShell, SWT.SAVE);
        // Overwrite confirmation is handled by the dialog, so callers can receive the path of a
        // file that already exists.
        vFileDialog.setOverwrite(true);
        vFileDialog.setText(EmmaUIMessages.LocalUpdateDialog_SaveServiceExport);
        vFileDialog.setFilterNames(new String[] {"Emma Evolvement Service Archive (*.eesa)"});
        vFileDialog.setFilterExtensions(new String[] {"*.eesa"});

        String vFileName = vFileDialog.open();
        if (vFileName != null) {
            if (!vFileName.toLowerCase().endsWith(".eesa")) {
                vFileName += ".eesa";
            }
            return new File(vFileName);
        } else {
            return null;
        }
    }

    @Override
    public boolean deleteServices(Shell pShell, List<EssService> pServiceSelection) {
        final EmmaProgressDialog vDialog = new EmmaProgressDialog(pShell,
            EmmaUIMessages.LocalUpdateHandler_DeletingService);
        // Opens the progress dialog on the UI thread and waits for it, so the dialog exists before
        // beginTask and worked are called.
        pShell.getDisplay().syncExec(vDialog::open);

        int vTotal = pServiceSelection.size();
        aLogger.debug("Deleting " + vTotal + " services.");
        String vTaskName = MessageFormat.format(EmmaUIMessages.LocalDataUpdater_deleteServicesTask, vTotal);
        // The total is the number of selected services, and each completed deletion adds one unit
        // of progress.
        vDialog.beginTask(vTaskName, vTotal, true);

        try {
            for (EssService vService : pServiceSelection) {
                aLocalServiceRepo.deleteService(vService);
                // Cancel is checked only after a deletion finishes. If cancel is pressed during
                // the second of five deletions, that service is still deleted, the loop stops, and
                // the method returns true.
                if (vDialog.isCanceled()) {
                    return true;
                }
                vDialog.worked(1);
            }
            // True means "not a data error". Cancellation also returns true, so false is returned
            // only for a DataAccessException.
            return true;
        } catch (DataAccessException pException) {
            aLogger.error(EmmaUIErrorCodes.EC_B1_01B, "Failed to delete local services: " + pException.getMessage(),
                pException);
            return false;
        } catch (UserCanceledException pUserCancelled) {
            aLogger.debug("The user canceled the deletion of local services");
            aLogger.trace(pUserCancelled);
            return true;
        } finally {
            // Runs on every path, including the early return on cancel, so the progress dialog is
            // always finished and closed.
            vDialog.done();
            vDialog.closeDialog();
        }
    }

    /**
     * Manage local services dialog is opened when clicking on "Manage local services" in menus.
     */
    @Execute
    public Object execute(final Shell shell) {

        // Used only to get the command's description for the menu-click event. A missing
        // description is logged and the dialog opens anyway.
        Command vCommand = commandService.getCommand("cs.ma3.client.emma.ui.command.manageLocalServices");
        try {
            String vDescription = vCommand.getDescription();
            getEventService().postEvent(new MenuClickEvent(vDescription));
        } catch (NotDefinedException pEx) {
            aLogger.error("Failed to get the command description.", pEx);
        }

        // create builds the widgets before open, so the background refresh started below has a
        // dialog whose list it can fill.
        ManageLocalServicesDialog vDialog = new ManageLocalServicesDialog(shell, aServiceListLogic, this);
        vDialog.create();

        // The list is filled on a separate thread because open blocks until the dialog closes. A
        // refresh run after open would start only once the dialog was gone.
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
    public void exportSelectedServices(Shell pShell) {
        List<EssService> vSelectedServices = getServiceSelection();
        // Posted before the save dialog, so the event counts the selection even when the user then
        // cancels without exporting.
        getEventService().postEvent(new ManageLocalServicesEvent(vSelectedServices.size(), UBType.EXPORT_SERVICES));
        File vExportFile = getExportFileName(pShell);
        if (vExportFile != null) {
            updateAndExportServices(vSelectedServices, vExportFile, pShell);
        }
    }

    @Override
    public void extractSelectedServices(Shell pShell, File pFolderPath, String pFileNames) {
        // Not supported by this handler
    }

    @Override
    public List<String> extractPreview(Shell pShell, File pFolderPath, String pFileNames) {
        // Not supported by this handler
        return null;
    }

    @Override
    public List<EssService> getServiceSelection() {
        return aServiceListLogic.getSelectedServices();
    }

    @Override
    public void importServiceArchive(Shell pShell) {
        // Unlike the export dialog, this one does not force the extension. The name is checked
        // below instead.
        FileDialog vFileDialog = new FileDialog(pShell, SWT.OPEN);
        vFileDialog.setText(EmmaUIMessages.LocalUpdateDialog_OpenServiceArchive);
        vFileDialog.setFilterNames(new String[] {"Emma Evolvement Service Archive (*.eesa)"});
        vFileDialog.setFilterExtensions(new String[] {"*.eesa"});

        String vFileName = vFileDialog.open();
        if (vFileName == null) {
            return;
        }
        File vArchiveFile = new File(vFileName);
        // This check is case-sensitive and has no dot, so "x.eesa" and "xeesa" pass while "x.EESA"
        // goes to the error branch.
        if (vFileName.endsWith("eesa")) {

            EmmaServiceArchive vEmmaServiceArchive = null;
            try {
                vEmmaServiceArchive = new EmmaServiceArchive(vArchiveFile);
                Collection<EssService> vArchivedServices = vEmmaServiceArchive.getAllServices();

                // The archive stays open while the import dialog uses it and is closed only in the
                // finally block below.
                ImportArchiveDialog vImportArchiveDialog =
                    new ImportArchiveDialog(pShell, aRemoteServiceRepo, vEmmaServiceArchive, vArchivedServices,
                        getEventService());

                vImportArchiveDialog.open();
            } catch (DiskSpaceException pDSEx) {
                aLogger.error("Exception when getting archived servies", pDSEx);
                // Reports how many extra bytes the operation needs and on which drive, formatted
                // for display.
                showError(pShell,
                    EmmaUIMessages.LocalUpdateDialog_FailedToImportServices,
                    MessageFormat.format(EmmaUIMessages.ServiceExecutionWrapper_InsufficientDiskSpace,
                        ProgressToBytesUtil.bytesToSizeString(pDSEx.getAdditionalBytesNeeded()),
                        pDSEx.getDriveRoot()));
            } catch (IOException pIOEx) {
                aLogger.error("Exception when getting archived servies", pIOEx);
                String vDetails = pIOEx.getMessage();
                showError(pShell,
                    EmmaUIMessages.LocalUpdateDialog_FailedToImportServices,
                    EmmaUIMessages.LocalUpdateDialog_FailedToImportServices, vDetails);
            } finally {
                // The archive may still be null if its constructor threw. The list is refreshed on
                // every path so that imported services appear.
                StreamUtils.closeQuietly(vEmmaServiceArchive);
                refreshList();
            }
        } else {
            showError(pShell, "Unknown service archive format",
                "Only service archives files with the following extension: "
                    + ".eesa that can be opened.");
        }

    }

    private void updateAndExportServices(final List<EssService> pServiceSelection, final File pArchiveFile,
        final Shell pShell) {
        final EmmaProgressDialog vDialog = new EmmaProgressDialog(pShell,
            EmmaUIMessages.LocalServiceHandler_ServiceExporter);
        // Recorded before anything is written, so a later cleanup can tell a file that this export
        // created from one that already existed.
        final boolean vArchiveExisted = pArchiveFile.exists();
        // The whole export runs on the "ServiceExport" thread. Every dialog it touches is reached
        // through the display's syncExec or asyncExec.
        new Thread(() -> {
            try {
                // Waits for the progress dialog to open before synchronization starts, because the
                // dialog is passed on to the exporter as its progress monitor.
                pShell.getDisplay().syncExec(vDialog::open);
                ServiceUpdateResult vSynchronizerResult = synchronizeServices(pShell, pServiceSelection);
                // If any service failed, this blocks the thread until the user closes the error
                // dialog, so the export starts only afterwards.
                displayUpdateInformation(pShell, vSynchronizerResult);
                // Only services that synchronized without error are exported. If none did, no
                // archive is written, and a file the user chose that already existed is kept.
                if (!vSynchronizerResult.getSuccessfulServices().isEmpty()) {
                    ProductStorage vProdStorage = CoreAccess.getService(ProductStorage.class);
                    SecurityStateStorage vSecurityStateStorage =
                        CoreAccess.getService(SecurityStateStorage.class);

                    ServiceExporter vServiceExporter = new ServiceExporter(vProdStorage, vSecurityStateStorage);
                    vServiceExporter.export(vSynchronizerResult.getSuccessfulServices(), pArchiveFile, MessageFormat
                        .format(EmmaUIMessages.ServiceExporter_ExportingTaskMessage,
                            Integer.valueOf(vSynchronizerResult.getSuccessfulServices().size())),
                        vDialog);
                    // The size is read from the file after export, so the message shows how large
                    // the archive that was actually written is.
                    int vNbrSuccessfulServies = vSynchronizerResult.getSuccessfulServices().size();
                    final String vMessage = MessageFormat.format(
                        EmmaUIMessages.LocalServiceHandler_SuccessfullyExportedMessage, pArchiveFile.getName(),
                        Integer.valueOf(vNbrSuccessfulServies),
                        ProgressToBytesUtil.bytesToSizeString(pArchiveFile.length()));
                    // Posted asynchronously, so the thread does not wait for the user and goes on
                    // to close the progress dialog in the finally block.
                    pShell.getDisplay().asyncExec(() -> EmmaProgressDialog.openInformation(
                        pShell,
                        EmmaUIMessages.LocalServiceHandler_ServiceArchiveCreated,
                        vMessage));
                } else {
                    pShell.getDisplay().asyncExec(() -> EmmaProgressDialog.openError(
                        pShell,
                        EmmaUIMessages.LocalServiceHandler_ServiceExportFailed,
                        EmmaUIMessages.LocalUpdateDialog_FailedToUpdateServices));
                    // The save dialog may have pointed at an existing file it was allowed to
                    // overwrite, so a file that existed before the export is kept.
                    if (!vArchiveExisted) {
                        aLogger.debug("Deleted export file: " + pArchiveFile.delete());
                    }
                }
            } catch (UserCanceledException pUCEx) {
                aLogger.debug("User canceled file export.");
                aLogger.trace(pUCEx);
                // Unlike the no-success branch, cancellation deletes whatever is at the path, even
                // a file the user chose to overwrite.
                if (pArchiveFile.exists()) {
                    aLogger.debug("Deleted export file: " + pArchiveFile.delete());
                }
            } catch (DiskSpaceException pDSEx) {
                aLogger.error("Insufficient disk space", pDSEx);
                showError(pShell, EmmaUIMessages.LocalServiceHandler_ServiceExportFailed,
                    MessageFormat.format(EmmaUIMessages.ServiceExecutionWrapper_InsufficientDiskSpace,
                        ProgressToBytesUtil.bytesToSizeString(pDSEx.getAdditionalBytesNeeded()),
                        pDSEx.getDriveRoot()));
                if (pArchiveFile.exists()) {
                    aLogger.debug("Deleted export file: " + pArchiveFile.delete());
                }
                // Unlike cancellation, disk-space and general failures refresh the list, because
                // synchronization may already have changed local services.
                refreshList();
            } catch (Exception pEx) {
                // Any other failure leaves the file at the path where it is, whether the export
                // created it or not.
                aLogger.error("Exception when exporting service archive", pEx);
                String vDetails = pEx.getMessage();
                showError(pShell, EmmaUIMessages.ApplicationNotificationUI_ErrorTitle,
                    "Failed to export service archive\n" + vDetails);
                refreshList();
            } finally {
                // Queued after any asyncExec error dialogs posted above, so those dialogs are
                // dispatched in the order they were posted.
                pShell.getDisplay().asyncExec(() -> vDialog.close());
            }
        }, "ServiceExport").start();
    }

    /**
     * Rebuilds the whole list from the repository each time. For every service it records the
     * synchronization date and whether a device session is running that service now. On a
     * DataAccessException the error is logged and the list keeps its previous contents.
     */
    @Override
    public void refreshList() {
        try {
            List<EssService> vAllLocalServices = aLocalServiceRepo.getAllLocalServices();
            // Entries stay in the order the repository returns them.
            List<ServiceListInfo> vServiceInfoList = new LinkedList<ServiceListInfo>();
            DeviceUnitSessionRepo vDeviceUnitSessionRepo = CoreAccess.getDeviceUnitSessionRepo();
            for (EssService vService : vAllLocalServices) {
                Date vSynchDate = ServiceSynchInfoUtil.getSynchDate(vService);
                ServiceListInfo vServiceInfo = new ServiceListInfo(vService, vSynchDate);
                boolean vIsRunning = vDeviceUnitSessionRepo.isExecutingService(vService);
                vServiceInfo.setIsCurrentlyExecuting(vIsRunning);
                vServiceInfoList.add(vServiceInfo);
            }
            aServiceListLogic.setServices(vServiceInfoList, false);
        } catch (DataAccessException pDataAccessException) {
            aLogger.error(EmmaUIErrorCodes.EC_B1_01C,
                "Failed to get local services: " + pDataAccessException.getMessage(), pDataAccessException);
        }
    }

    @Override
    public ServiceUpdateResult updateServices(Shell pShell, List<EssService> pServices) {
        return synchronizeServices(pShell, pServices);
    }

    /**
     * Shows an error only when some services failed, and then refreshes the list. If every service
     * succeeded, nothing is shown.
     */
    private void displayUpdateInformation(Shell pShell, ServiceUpdateResult pSynchronizerResult) {
        if (pSynchronizerResult.hasFailedServices()) {
            showBlockingErrorDialog(pShell, EmmaUIMessages.LocalUpdateDialog_FailedToUpdateServices,
                pSynchronizerResult.getResultDialogMessage(),
                pSynchronizerResult.getDetailedMessage());
            refreshList();
        }
    }

    private void showBlockingErrorDialog(Shell pShell, final String pTitle, final String pMessage,
        final String pExtendedMessage) {
        // syncExec makes the calling thread wait until the dialog is closed. The export thread
        // depends on this to pause.
        pShell.getDisplay().syncExec(() -> EmmaMessageDialog.openError(pShell,
            pTitle,
            pMessage,
            pExtendedMessage));
    }

    /**
     * The two-argument form leaves the extended message null.
     */
    private static void showError(final Shell pShell, final String pTitle, final String pDetails) {
        showError(pShell, pTitle, pDetails, null);
    }

    private static void showError(final Shell pShell, final String pTitle, final String pDetails,
        final String pExtendedMessage) {
        // asyncExec returns at once, so this may be called from any thread without waiting for the
        // user.
        pShell.getDisplay().asyncExec(() -> EmmaMessageDialog.openError(pShell,
            pTitle,
            pDetails,
            pExtendedMessage));
    }

    private EventListener getEventListener() {
        if (aEventListener == null) {
            aEventListener = new EventListener() {
                @Override
                public void handleEvent(Event pEvent) {
                    // The listener is registered only for DeniedAccessEvent, but it checks the
                    // type again before acting.
                    if (pEvent instanceof DeniedAccessEvent) {
                        Display vDisplay = Display.getDefault();
                        if (vDisplay == null) {
                            return;
                        }
                        // The refresh is queued on the UI thread rather than run on the thread
                        // that delivered the event.
                        vDisplay.asyncExec(LocalServiceHandler.this::refreshList);
                    }
                }
            };
        }

        return aEventListener;
    }

    private EventService getEventService() {
        // Looked up again on every call rather than cached. Only the constructor checks the result
        // for null.
        return LookupServices.getServiceFromBundle(getClass(), EventService.class);
    }
}
