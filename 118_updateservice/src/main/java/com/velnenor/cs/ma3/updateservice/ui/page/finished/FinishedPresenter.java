/*
 * Controls the finished step: showStep shows a FinishedPage and blocks until the user picks an
 * action. The page is built through PageCreatorWorker with this presenter as its navigation
 * callback. When a button is pressed, callback logs a usage event and records the next step
 * through the inherited NextStepWaiter, which showStep then returns: Product to update another
 * device, or null to exit.
 */
package com.velnenor.cs.ma3.updateservice.ui.page.finished;

import com.google.inject.Inject;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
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

/**
 * The controller for the Finished page.
 */
public class FinishedPresenter extends NextStepWaiter implements PagePresenter, ActionCallback<Navigate> {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    private final UpdateFlow aUpdateFlow;
    private final UsageEventLogger aUsageLogger;

    /**
     * Create the controller.
     * 
     * @param pUpdateFlow The data object with the product data.
     * @param pPopupDialogDisplayer The displayer of pop ups.
     * @param pUsageLogger The logger to log usage events.
     */
    @Inject
    FinishedPresenter(final UpdateFlow pUpdateFlow, final PopupDialogDisplayer pPopupDialogDisplayer,
            final UsageEventLogger pUsageLogger) {
        aUpdateFlow = pUpdateFlow;
        aUsageLogger = pUsageLogger;
    }

    @Override
    public FlowStep showStep(final USWindowAccess pWindowAccess) {
        // Cleared before the page is shown so that waitForNextStep returns the choice made on this
        // visit.
        clearNextStep();
        // Shown before waiting, so a button press can only arrive once the page is up.
        pWindowAccess.showPage(createFinishedPage(), true);
        return waitForNextStep();
    }

    private FinishedPage createFinishedPage() {
        PageCreatorWorker<FinishedPage> executer = new PageCreatorWorker<>();
        return executer.createPage(new PageCreator<FinishedPage>() {
            @Override
            public FinishedPage newInstance() {
                // Passes this presenter as the callback, so the page's buttons end up in callback
                // below.
                return new FinishedPage(FinishedPresenter.this, aUpdateFlow, aUsageLogger);
            }
        });
    }

    @Override
    public void callback(final Navigate pNavigate) {
        // Back means update more, so the flow returns to the Product step.
        if (pNavigate == Navigate.Back) { // Update more
            aUsageLogger.logUsage("finished_updateAnother");
            setNextStep(FlowStep.Product);
        } else if (pNavigate == Navigate.Next) { // Exit
            aUsageLogger.logUsage("finished_exit");
            // Exit records null as the next step, which showStep returns.
            setNextStep(null);
        } else {
            // Any other Navigate value is logged and leaves the next step unset.
            aLogger.debug("Ignoring invalid callback: " + pNavigate);
        }
    }
}
