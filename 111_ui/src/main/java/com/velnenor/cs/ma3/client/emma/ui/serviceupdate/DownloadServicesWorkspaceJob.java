/*
 * Runs DownloadServicesJob as an Eclipse workspace job and reports the result to the user. The
 * constructor names the job after the service count and builds the inner job with the core
 * repository. runInWorkspace wraps the monitor in a DownloadProgressAdapter and runs the download.
 * It then shows either a success list or an error dialog on the UI thread through
 * Display.syncExec, while a cancellation is only logged. getDefaultSchedulingRule supplies a rule
 * to schedule such jobs with.
 */
package com.velnenor.cs.ma3.client.emma.ui.serviceupdate;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.progress.ProgressToBytesUtil;
import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.fc.core.service.RemoteServiceRepo;
import com.velnenor.cs.ma.fc.domain.filedownload.diskspace.DiskSpaceException;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.fc.domain.service.ServiceSynchronizationException;
import com.velnenor.cs.ma3.client.emma.ui.dialog.EmmaMessageDialog;
import com.velnenor.cs.ma3.client.emma.ui.internal.CoreAccess;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;
import com.velnenor.swup.ecs.communication.api.exception.DeniedAccessException;
import com.velnenor.swup.ecs.communication.api.exception.EntityNotFoundException;
import com.velnenor.swup.ecs.communication.api.exception.EntityObsoleteException;
import com.velnenor.swup.ecs.communication.api.exception.EnvironmentConfigurationException;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.swt.widgets.Display;

/**
 * Job for downloading EMMA service(s).
 */
public class DownloadServicesWorkspaceJob extends WorkspaceJob {
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    private final DownloadServicesJob            vDownloadServicesJob;
    private final List<EssService>               aServices;

    /**
     * @param pServices to download
     * @param pEventService
     */
    public DownloadServicesWorkspaceJob(final List<EssService> pServices,
            final EventService pEventService) {
        // The job name is the message pattern with the number of services filled in.
        super(MessageFormat.format(EmmaUIMessages.ServerUpdateHandler_DownloadingServicesTask, pServices.size()));

        RemoteServiceRepo vRemoteServiceRepo = CoreAccess.getRemoteServiceRepo();
        aServices = pServices;
        vDownloadServicesJob = new DownloadServicesJob(aServices, pEventService,
                vRemoteServiceRepo);
    }

    @Override
    public IStatus runInWorkspace(final IProgressMonitor pMonitor) {
        // Wraps the job's monitor; the inner job reports progress and reads the cancel state
        // through this adapter.
        DownloadProgressAdapter vProgressAdapter = new DownloadProgressAdapter(pMonitor,
                aServices.size());
        try {
            vDownloadServicesJob.downloadServices(vProgressAdapter);
            showResults();
            // Success returns INFO status. Failure and cancel both reach OK_STATUS below, after
            // the error dialog or the log entry.
            return new Status(IStatus.INFO, "com.velnenor.cs.ma3.client.emma.ui",
                    EmmaUIMessages.DownloadServices_CompletedSuccessfully);
        } catch (ServiceSynchronizationException pSSEx) {
            aLogger.error("Failed to download services", pSSEx);
            showDownloadFailedAction(pSSEx);
        } catch (UserCanceledException pUCEx) {
            aLogger.debug("User canceled download");
            aLogger.trace(pUCEx);
        }

        return Status.OK_STATUS;
    }

    private void showResults() {
        Display vDisplay = Display.getDefault();
        // syncExec blocks the job thread until the success dialog code has run on the UI thread.
        vDisplay.syncExec(this::createSuccessfulAction);
    }

    private void showDownloadFailedAction(final ServiceSynchronizationException pPSSEx) {
        // The cause is examined because DownloadServicesJob keeps the original exception as the
        // cause when it wraps a synchronization error.
        if (isAlreadyhandledType(pPSSEx.getCause())) {
            aLogger.warn("Download failed, not showing any dialog since that should already have been handled by StatusListener");
        } else {
            Display.getDefault().syncExec(
                    () -> {
                        // When an HTTP status code is known, it is appended after the network
                        // error text and a period closes the text. Otherwise the dialog gets no
                        // extended message.
                        String vExtMessage = pPSSEx.getHttpStatusCode() != null ? String.format("%s%d.", EmmaUIMessages.NetworkError,
                                        pPSSEx.getHttpStatusCode())
                                : null;
                        EmmaMessageDialog.openError(Display.getDefault().getActiveShell(),
                                EmmaUIMessages.DownloadServices_DownloadFailed,
                                getMessage(pPSSEx),
                                vExtMessage);
                    });
        }
    }

    private static boolean isAlreadyhandledType(final Throwable pCause) {
        // Access-denied and environment-configuration causes count as already handled.
        // Entity-not-found counts as handled unless its reason is one of the three listed below,
        // which still get a dialog.
        if (pCause instanceof DeniedAccessException
                ||  pCause instanceof EnvironmentConfigurationException) {
            return true;
        } else if (pCause instanceof EntityNotFoundException) {
            switch (((EntityNotFoundException) pCause).getReason()) {
                case STILL_PROCESSING:
                case CHUNKING_FAILED:
                case MISMATCHING_FILESIZE:
                    return false;
                default:
                    return true;
            }
        }
        // If the cause is not one of the above that should've been handled by StatusListener, then show this dialog
        return false;
    }

    private static String getMessage(final ServiceSynchronizationException pPSSEx) {
        String vMsg = pPSSEx.getMessage();

        // Replaces the exception text for two causes. A disk-space cause reports the extra bytes
        // needed as a readable size, followed by the drive root.
        if (pPSSEx.getCause() instanceof EntityObsoleteException) {
            vMsg = EmmaUIMessages.ServiceNotAccessibleAnymoreAccessRevoked;
        }
        if (pPSSEx.getCause() instanceof DiskSpaceException) {
            DiskSpaceException vDSE = (DiskSpaceException) pPSSEx.getCause();
            vMsg = MessageFormat.format(EmmaUIMessages.ServiceExecutionWrapper_InsufficientDiskSpace,
                    ProgressToBytesUtil.bytesToSizeString(vDSE.getAdditionalBytesNeeded()),
                    vDSE.getDriveRoot());
        }
        return vMsg;
    }

    private void createSuccessfulAction() {
        StringBuilder vMsgBldr = new StringBuilder(MessageFormat.format(
                        EmmaUIMessages.DownloadServices_SuccessfullyDownloaded, aServices.size()));

        // Example: 25 services list names 1 to 20 and then "...". A 60-character name shows its
        // first 47 characters plus "...", 50 in all, while a name of exactly 50 is kept whole.
        int vCount = 0;
        for (EssService vService : aServices) {
            if (++vCount > 20) {
                vMsgBldr.append("\n...");
                // Only the first 20 services are listed
                break;
            }
            vMsgBldr.append("\n");
            String vName = vService.getName();
            if (vName.length() > 50) {
                vName = vName.substring(0, 47) + "...";
            }
            vMsgBldr.append(" ").append(vName);
        }
        EmmaMessageDialog.openInformation(Display.getDefault().getActiveShell(),
                EmmaUIMessages.DownloadServices_DownloadCompleted, vMsgBldr.toString());
    }
    
    /**
     * @return the scheduling rule used when scheduling the job.
     */
    public static ISchedulingRule getDefaultSchedulingRule() {
        // The anonymous class keeps Object identity equality, so a rule conflicts with and
        // contains only itself. Each call returns a new instance, so jobs are serialized only when
        // scheduled with the same returned object.
        return new ISchedulingRule() {
            
            @Override
            public boolean isConflicting(final ISchedulingRule pRule) {
                return this.equals(pRule);
            }
            
            @Override
            public boolean contains(final ISchedulingRule pRule) {
                return this.equals(pRule);
            }
        };
    }
}
