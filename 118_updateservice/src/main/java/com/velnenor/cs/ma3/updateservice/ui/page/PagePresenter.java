package com.velnenor.cs.ma3.updateservice.ui.page;

import com.velnenor.cs.ma3.updateservice.model.FlowStep;

/**
 * The presenter for a UI page.
 * <p>
 * It contains the business logic code for the page.
 * <p>
 * A page controller instantiates a page and the page presenter when reaching
 * a UI flow step which includes a page.
 * Then {@link #showStep(USWindowAccess)} is called.
 * The page presenter then does what is necessary (gather data, store data) and shows the page.
 */
public interface PagePresenter {

    /**
     * Presenter instance which may do anything it want before it has finished with the given flow step.
     *
     * @param aWindowAccess The main UI (the window of UpdateService).
     * @return The next flow step.
     */
    FlowStep showStep(USWindowAccess aWindowAccess);

}
