/*
 * Drives the confirm step of the update flow: it shows the confirm page and waits for a navigation
 * callback to set the next step. The presenter is that page's callback, answering Install or
 * Product. When Install is chosen for a service that requires at least 10 percent free storage, a
 * second storage page is shown, and a separate ConfirmStorageCallback waits for its answer. The
 * storage answer is recorded in the shared UpdateFlow, so a service already confirmed skips that
 * page.
 */
package com.velnenor.cs.ma3.updateservice.ui.page.confirm;

import com.google.inject.Inject;
import com.velnenor.cs.device.io.mgmnt.DeviceManagement;
import com.velnenor.cs.ma.domain.service.ServiceId;
import com.velnenor.cs.ma.domain.service.ServiceRequirement;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.fc.domain.statistics.UsageEventLogger;
import com.velnenor.cs.ma3.updateservice.model.ActionCallback;
import com.velnenor.cs.ma3.updateservice.model.ActionCallback.Navigate;
import com.velnenor.cs.ma3.updateservice.model.FlowStep;
import com.velnenor.cs.ma3.updateservice.model.UpdateFlow;
import com.velnenor.cs.ma3.updateservice.ui.dialog.PopupDialogDisplayer;
import com.velnenor.cs.ma3.updateservice.ui.page.NextStepWaiter;
import com.velnenor.cs.ma3.updateservice.ui.page.PageCreator;
import com.velnenor.cs.ma3.updateservice.ui.page.PageCreatorWorker;
import com.velnenor.cs.ma3.updateservice.ui.page.PagePresenter;
import com.velnenor.cs.ma3.updateservice.ui.page.USWindowAccess;

public class ConfirmPresenter extends NextStepWaiter
        implements PagePresenter, ActionCallback<Navigate> {

    private final UpdateFlow aUpdateFlow;
    private final DeviceManagement aDeviceMngmt;
    private final PopupDialogDisplayer aDialogDisplayer;
    private final UsageEventLogger aUsageLogger;

    @Inject
    ConfirmPresenter(final UpdateFlow pUpdateFlow, final DeviceManagement pDeviceMngmt,
            final PopupDialogDisplayer pDialogDisplayer, final UsageEventLogger pUsageLogger) {
        aUpdateFlow = pUpdateFlow;
        aDeviceMngmt = pDeviceMngmt;
        aDialogDisplayer = pDialogDisplayer;
        aUsageLogger = pUsageLogger;
    }

    @Override
    public FlowStep showStep(final USWindowAccess pMainWindow) {
        // Clears any step left from an earlier pass, so the wait below gets this page's answer.
        clearNextStep();
        pMainWindow.showPage(createConfirmPage(), false);

        FlowStep step = waitForNextStep();

        if(step == FlowStep.Install) {
            EssService selectedService = aUpdateFlow.getSelectedService();

            // Only services with this requirement get the storage page; any other service returns
            // Install as is.
            if(selectedService.getRequirements().contains(
                    ServiceRequirement.CONFIRM_STORAGE_AT_LEAST_10_PERCENT)) {
                step = confirmAvailableStorage(pMainWindow);

                // confirmAvailableStorage returns Install only on its early exit, when storage was
                // already confirmed. A fresh confirmation returns Connect, which has already
                // stored the service id.
                if(step == FlowStep.Install) {
                    ServiceId selectedServiceId = selectedService.getId();
                    aUpdateFlow.setUserConfirmedStorage(selectedServiceId);
                }
            }
        }

        return step;
    }

    private ConfirmServicePage createConfirmPage() {
        return new PageCreatorWorker<ConfirmServicePage>().createPage(
                new PageCreator<ConfirmServicePage>() {

                    @Override
                    public ConfirmServicePage newInstance() {
                        return new ConfirmServicePage(aDialogDisplayer, aUpdateFlow,
                                ConfirmPresenter.this, aUsageLogger);
                    }
                });
    }

    /**
     * Returns at once if this service was already confirmed. Otherwise it stops device management
     * under a wait cursor, shows the storage page and waits on a new callback. Connect records the
     * selected service id; any other answer, such as Product, records null.
     */
    FlowStep confirmAvailableStorage(final USWindowAccess pMainWindow) {
        if(aUpdateFlow.isStorageConfirmedForSelectedService()) {
            return FlowStep.Install;
        }

        pMainWindow.showWaitCursor(true);

        // The wait cursor is shown only while this stop call runs.
        aDeviceMngmt.stop();

        pMainWindow.showWaitCursor(false);

        // A new waiter for each call starts with no step set, so an earlier answer cannot leak
        // into this one.
        ConfirmStorageCallback callback = new ConfirmStorageCallback();

        pMainWindow.showPage(createConfirmStoragePage(callback), false);

        FlowStep step = callback.waitForNextStep();

        if(step == FlowStep.Connect) {
            ServiceId selectedServiceId = aUpdateFlow.getSelectedService().getId();
            aUpdateFlow.setUserConfirmedStorage(selectedServiceId);
        } else {
            aUpdateFlow.setUserConfirmedStorage(null);
        }

        return step;
    }

    private ConfirmStoragePage createConfirmStoragePage(
            final ActionCallback<ActionCallback.Navigate> pConfirmStorageCallback) {
        return new PageCreatorWorker<ConfirmStoragePage>().createPage(
                new PageCreator<ConfirmStoragePage>() {

                    @Override
                    public ConfirmStoragePage newInstance() {
                        return new ConfirmStoragePage(pConfirmStorageCallback);
                    }
                });
    }

    @Override
    public void callback(final Navigate pAction) {
        // Next goes on to Install. Any other action stops device management and sends the flow
        // back to Product.
        if(pAction == Navigate.Next) {
            setNextStep(FlowStep.Install);
        } else {
            aDeviceMngmt.stop();
            setNextStep(FlowStep.Product);
        }
    }

    /**
     * Waiter for the storage page: Next maps to Connect and anything else to Product. Device
     * management is not stopped here, because confirmAvailableStorage has already stopped it.
     */
    static class ConfirmStorageCallback extends NextStepWaiter
            implements ActionCallback<Navigate> {

        @Override
        public void callback(final Navigate pAction) {
            if(pAction == Navigate.Next) {
                setNextStep(FlowStep.Connect);
            } else {
                setNextStep(FlowStep.Product);
            }
        }
    }
}
