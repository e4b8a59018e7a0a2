/*
 * Runs the download and installation of the selected service while the InstallPage shows progress.
 * showStep creates and shows the page, prepares the service execution with the page's download
 * monitor, posts the switch to install mode, then executes the service with the install monitor. A
 * callback gets a provider for the finalizing progress monitor. The outcome is written to the
 * UpdateFlow and mapped to the next step: Finished after success or failure, Product after a
 * cancel. Device management is stopped on every exit path.
 */
package com.velnenor.cs.ma3.updateservice.ui.page.install;

import com.google.inject.Inject;
import com.velnenor.cs.device.io.mgmnt.DeviceManagement;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.ma.fc.core.equipment.session.DeviceUnitSession;
import com.velnenor.cs.ma.fc.domain.product.Product;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.fc.domain.service.ServiceExecutor;
import com.velnenor.cs.ma.fc.domain.service.ServiceFailedException;
import com.velnenor.cs.ma.fc.domain.service.ServiceSynchronizationException;
import com.velnenor.cs.ma.fc.domain.statistics.UsageEventLogger;
import com.velnenor.cs.ma3.updateservice.model.FlowStep;
import com.velnenor.cs.ma3.updateservice.model.UpdateFlow;
import com.velnenor.cs.ma3.updateservice.ui.page.PageCreator;
import com.velnenor.cs.ma3.updateservice.ui.page.PageCreatorWorker;
import com.velnenor.cs.ma3.updateservice.ui.page.PagePresenter;
import com.velnenor.cs.ma3.updateservice.ui.page.USWindowAccess;

import javax.swing.SwingUtilities;

/**
 * The controller for the download/install page.
 */
public class InstallPresenter implements PagePresenter {
    private final UpdateFlow aUpdateFlow;
    private final DeviceManagement aDeviceMgmnt;
    private final UsageEventLogger aEventCollector;

    /**
     * Create an instance of the controller.
     * 
     * @param pDeviceMgmnt The DeviceManagement object, stopped when the step ends.
     * @param pUpdateFlow The object with the product information.
     * @param pEventCollector The logger to log usage events.
     */
    @Inject
    InstallPresenter(final DeviceManagement pDeviceMgmnt, final UpdateFlow pUpdateFlow,
            final UsageEventLogger pEventCollector) {
        aUpdateFlow = pUpdateFlow;
        aDeviceMgmnt = pDeviceMgmnt;
        aEventCollector = pEventCollector;
    }

    @Override
    public FlowStep showStep(final USWindowAccess pWindowAccess) {
        final InstallPage vInstallPage = createInstallPage(aUpdateFlow.getProduct());
        pWindowAccess.showPage(vInstallPage, false);
        // Stays 0 until prepareServiceExecution returns and is set to 1 after it, so a
        // ServiceFailedException can be attributed to the download or to the later execution.
        int lastRunStage = 0;
        ProgressMonitor vDownloadPM = vInstallPage.getDownloadProgressMonitor();
        ProgressMonitor vInstallPM = vInstallPage.getInstallProgressMonitor();

        DeviceUnitSession vSession = aUpdateFlow.getDeviceUnitSession();
        EssService vService = aUpdateFlow.getSelectedService();

        FinalizingProgressMonitorProvider pmProvider = new FinalizingProgressMonitorProvider(vInstallPage);
        // The callback gets the window access, the finalizing monitor provider and the selected
        // service.
        USExecutionCallback callback = new USExecutionCallback(pWindowAccess, pmProvider, vService);
        aEventCollector.logUsage("install_downloadStarting");
        try {
            // Download progress is reported through the page's download monitor.
            final ServiceExecutor vExecutor = vSession.prepareServiceExecution(vService, null, vDownloadPM);
            lastRunStage = 1;
            // The switch to install mode is posted to the Swing event thread and not waited on, so
            // execution below can start before the page has updated.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    vInstallPage.showInstall();
                }
            });
            aEventCollector.logUsage("install_downloadCompleted");
            // Installation progress goes to the page's install monitor.
            vExecutor.executeService(callback, vInstallPM, false, null, false, false);
            aEventCollector.logUsage("install_successful");
            // The success result is set only after executeService returns without an exception.
            aUpdateFlow.setUpdateResult(UpdateFlow.FlowResult.UpdateSuccessful);
            return FlowStep.Finished;
        } catch (UserCanceledException e) {
            aEventCollector.logUsage("install_downloadCancelled");
            // A cancel goes back to product selection without setting any update result.
            return FlowStep.Product;
        } catch (ServiceSynchronizationException e) {
            aEventCollector.logUsage("install_downloadFailed", e);
            // A synchronization failure is recorded as DOWNLOAD_FAILED, which FinishedPage shows
            // as a download error.
            aUpdateFlow.setUpdateFailed(UpdateFlow.FailureReason.DOWNLOAD_FAILED);
            return FlowStep.Finished;
        } catch (ServiceFailedException e) {
            // For example, a failure while preparing, with lastRunStage 0, is recorded as
            // PRODUCT_DISCONNECTED, while a failure during execution, with lastRunStage 1, becomes
            // UNKNOWN.
            if (lastRunStage == 0) {
                aEventCollector.logUsage("install_deviceDisconnectedDuringDownload", e);
                aUpdateFlow.setUpdateFailed(UpdateFlow.FailureReason.PRODUCT_DISCONNECTED);
            } else {
                aEventCollector.logUsage("install_serviceFailed", e);
                aUpdateFlow.setUpdateFailed(UpdateFlow.FailureReason.UNKNOWN);
            }
            return FlowStep.Finished;
        } finally {
            // Also runs when an exception is not caught above. The wait cursor is shown while
            // device management stops, then cleared.
            pWindowAccess.showWaitCursor(true);
            aDeviceMgmnt.stop();
            pWindowAccess.showWaitCursor(false);
        }
    }

    /**
     * Create the page.
     * 
     * @param pProduct The selected product.
     * @return The page.
     */
    private InstallPage createInstallPage(final Product pProduct) {
        PageCreatorWorker<InstallPage> executer = new PageCreatorWorker<>();
        return executer.createPage(new PageCreator<InstallPage>() {
            @Override
            public InstallPage newInstance() {
                // Built through PageCreatorWorker, matching how FinishedPresenter creates its
                // page.
                return new InstallPage(pProduct);
            }
        });
    }
}
