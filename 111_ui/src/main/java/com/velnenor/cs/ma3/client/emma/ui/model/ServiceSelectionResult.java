package com.velnenor.cs.ma3.client.emma.ui.model;

import com.velnenor.cs.ma.domain.service.SalesItem;
import com.velnenor.cs.ma.fc.domain.service.EssService;

/**
 * The service selection result once a service been selected.
 */
public class ServiceSelectionResult {
    /**
     * NONE means nothing was chosen; isActionSelected treats any other value as a choice.
     */
    public enum SelectionResult {
        SELECTION_RESULT_NONE, SELECTION_RESULT_SELECTED, SELECTION_RESULT_CANCEL, SELECTION_RESULT_MORE_SCRIPTS
    }

    /** A choice was made in the service selection view. */
    private SelectionResult aAction;

    /** Service data representing a service selection. */
    private EssService aService;

    /** Service data representing a service item. */
    private SalesItem aSalesItem;

    /** Service data representing a service should be configured. */
    private boolean aConfigure;

    /**
     * Creates the selection model.
     *
     * @param pAction the action.
     * @param pService the service.
     * @param pSalesItem the sales item.
     */
    public ServiceSelectionResult(SelectionResult pAction, EssService pService, SalesItem pSalesItem) {
        aAction = pAction;
        aService = pService;
        aSalesItem = pSalesItem;
        // The configure flag is only set through setServiceSelected.
        aConfigure = false;
    }

    /**
     * Creates the default selection model.
     */
    public ServiceSelectionResult() {
        // The default state matches what clear restores, so a cleared result equals a fresh one.
        aAction = SelectionResult.SELECTION_RESULT_NONE;
        aService = null;
        aSalesItem = null;
        aConfigure = false;
    }

    /**
     * Resets to the unselected state so the same instance can be reused for the next selection.
     */
    public void clear() {
        aAction = SelectionResult.SELECTION_RESULT_NONE;
        aService = null;
        aSalesItem = null;
        aConfigure = false;
    }

    /**
     * Gets the action chosen.
     *
     * @return the action chosen.
     */
    public SelectionResult getAction() {
        return aAction;
    }

    /**
     * Gets the sales item.
     *
     * @return the sales item.
     */
    public SalesItem getSalesItem() {
        return aSalesItem;
    }

    /**
     * Gets the service selected.
     *
     * @return the service selected, otherwise null.
     */
    public EssService getSelectedService() {
        return aService;
    }

    /**
     * Checks if the user wants to configure the service.
     *
     * @return true if the user wants to configure the service.
     */
    public boolean isConfigureSelected() {
        return aConfigure;
    }

    /**
     * Checks if an action is selected or not.
     *
     * @return true if an action is selected otherwise false.
     */
    public boolean isActionSelected() {
        // Any non-NONE action counts, including CANCEL and MORE_SCRIPTS, not only SELECTED.
        if (aAction != SelectionResult.SELECTION_RESULT_NONE) {
            return true;
        }
        return false;
    }

    /**
     * Sets the action.
     *
     * @param pAction the action.
     */
    public void setAction(SelectionResult pAction) {
        aAction = pAction;
    }

    /**
     * Selects the service.
     *
     * @param pService the service.
     * @param pSalesItem the service sales item.
     * @param pConfigure the indication to configure the service. If true then the user wants to configure the
     * service.
     */
    public void setServiceSelected(EssService pService, SalesItem pSalesItem, boolean pConfigure) {
        // Selecting a service always sets the action to SELECTED, overwriting any earlier action.
        aAction = SelectionResult.SELECTION_RESULT_SELECTED;
        aService = pService;
        aSalesItem = pSalesItem;
        aConfigure = pConfigure;
    }
}
