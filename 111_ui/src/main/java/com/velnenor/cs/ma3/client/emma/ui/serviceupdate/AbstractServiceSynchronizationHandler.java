/*
 * Drives a modal progress dialog while each given service is synchronized through the remote
 * service repository one at a time, in list order. Each success adds the updated service to a
 * ServiceUpdateResult, and each ServiceSynchronizationException records the original service with
 * its status codes, then the loop moves on. A cancel is checked before each service and ends the
 * whole run with UserCanceledException. The finally block closes the dialog on every exit path.
 */
package com.velnenor.cs.ma3.client.emma.ui.serviceupdate;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.ma.fc.core.service.LocalServiceRepo;
import com.velnenor.cs.ma.fc.core.service.RemoteServiceRepo;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.fc.domain.service.ServiceSynchronizationException;
import com.velnenor.cs.ma3.client.emma.ui.dialog.EmmaProgressDialog;
import com.velnenor.cs.ma3.client.emma.ui.internal.CoreAccess;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIErrorCodes;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;
import com.velnenor.cs.ma3.client.emma.ui.serviceupdate.synchronization.ServiceUpdateResult;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Shell;

/**
 * Abstract handler for services synchronization.
 */
abstract class AbstractServiceSynchronizationHandler {

  private static LoggerInterface aLogger = LoggingHandler.createLogger();
  protected final LocalServiceRepo aLocalServiceRepo = CoreAccess.getLocalServiceRepo();
  protected final RemoteServiceRepo aRemoteServiceRepo = CoreAccess.getRemoteServiceRepo();

  /**
   * Synchronizes a list of services.
   * 
   * @param pShell The parent shell.
   * @param pServices The list of services
   * @return A result object with details about the synchronization
   * 
   * @throws UserCanceledException If the user canceled the operation
   */
  ServiceUpdateResult synchronizeServices(Shell pShell, List<EssService> pServices)
      throws UserCanceledException {

    final EmmaProgressDialog vDialog = new EmmaProgressDialog(pShell,
        EmmaUIMessages.LocalUpdateHandler_UpdatingServices, "", true);
    // syncExec blocks until the UI thread has opened the dialog, so the dialog exists before any
    // progress calls are made from this thread.
    pShell.getDisplay().syncExec(vDialog::open);

    final ServiceUpdateResult vServiceSynchronizerResult = new ServiceUpdateResult();

    final String vTaskName = EmmaUIMessages.LocalUpdateHandler_UpdatingServicesTask;
    final String vServicePrefix = EmmaUIMessages.LocalUpdateHandler_ServicePrefix;
    final int vTotalNbr = pServices.size();
    // One-based position shown to the user. For three services the second pass formats the prefix
    // with 2 and 3.
    int vNbr = 1;
    try {
      for (final EssService vService : pServices) {
        final String vCurrentServiceStr = MessageFormat.format(vServicePrefix, Integer.valueOf(vNbr),
            Integer.valueOf(vTotalNbr));
        vDialog.setAdditionalMessage(vCurrentServiceStr);

        // Indeterminate progress bar for each service
        vDialog.beginTask(vTaskName, IProgressMonitor.UNKNOWN, true);
        try {
          // The cancel is seen only between services, before the next remote call starts.
          if (vDialog.isCanceled()) {
            throw new UserCanceledException();
          }

          // The dialog is passed as the progress monitor, so the remote call can report progress
          // and watch for cancel.
          final EssService vUpdatedService = aRemoteServiceRepo.synchronize(vService, vDialog);
          vServiceSynchronizerResult.addSucessfull(vUpdatedService);
        } catch (final ServiceSynchronizationException pEx) {
          // The original service is recorded, not an updated one, together with both codes carried
          // by the exception.
          vServiceSynchronizerResult.addUnsuccessful(vService, pEx.getStatusCode(),
              pEx.getHttpStatusCode());
          aLogger.error(EmmaUIErrorCodes.EC_B1_017, "Failed to update Service: " + pEx.getMessage(), pEx);
        }
        // Ends the indeterminate task for this service before the next iteration calls beginTask
        // again.
        vDialog.done();
        vNbr++;
      }

      return vServiceSynchronizerResult;
    } finally {
      // Also runs when a cancel or an unexpected exception leaves the loop early.
      vDialog.done();
      vDialog.closeDialog();
    }
  }

}
