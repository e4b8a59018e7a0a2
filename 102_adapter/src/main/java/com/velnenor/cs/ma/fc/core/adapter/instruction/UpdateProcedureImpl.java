package com.velnenor.cs.ma.fc.core.adapter.instruction;

import com.velnenor.cs.ma.fc.core.instruction.Step;
import com.velnenor.cs.ma.fc.core.instruction.UpdateProcedure;

import java.util.Collections;
import java.util.List;

/**
 * Basic implementation of {@link UpdateProcedure} that contains a list of steps.
 */
class UpdateProcedureImpl implements UpdateProcedure {

    /** Steps to connect the deviceunit. */
    private final List<Step> aConnectDevice;

    /** Steps once the deviceunit is detected. */
    private final List<Step> aPhoneDetected;

    /** Steps after the update. */
    private final List<Step> aPostUpdate;

    /**
     * Creates a new product update instructions from the parameters.
     *
     * @param pConnectDevice
     *            the list of steps for connecting the deviceunit
     * @throws IllegalArgumentException
     *             if the parameter is null
     */
    UpdateProcedureImpl(List<Step> pConnectDevice) {
        this(pConnectDevice, null, null);
    }

    /**
     * Creates a new product update instructions from the parameters.
     *
     * @param pConnectDevice
     *            the list of steps for connecting the deviceunit
     * @param pPhoneDetected
     *            the list of steps once the deviceunit is detected, or null for none
     * @param pPostUpdate
     *            the list of steps after the update, or null for none
     * @throws IllegalArgumentException
     *             if the connect steps are null
     */
    UpdateProcedureImpl(List<Step> pConnectDevice, List<Step> pPhoneDetected, List<Step> pPostUpdate) {
        // Null is rejected here, so the checkNotNull call below always returns its argument
        // unchanged.
        if (pConnectDevice == null) {
            throw new IllegalArgumentException("An update procedure must have: 'connector type', 'connect phone', and 'post update' steps.");
        }
        // The list is stored as given, so later changes the caller makes to it are visible through
        // getConnectPhoneInstruction.
        aConnectDevice = checkNotNull(pConnectDevice);
        aPhoneDetected = checkNotNull(pPhoneDetected);
        aPostUpdate = checkNotNull(pPostUpdate);
    }

    /**
     * Creates a new product update instructions from the steps of a procedure of one instruction
     * type: the start steps connect the deviceunit, the hold steps follow once it is detected and
     * the disconnect steps come after the update; the summary repeats the start steps for an
     * overview, which this procedure has no place for.
     *
     * @param pStart
     *            the list of steps for connecting the deviceunit
     * @param pHold
     *            the list of steps once the deviceunit is detected, or null for none
     * @param pDisconnect
     *            the list of steps after the update, or null for none
     * @param pSummary
     *            the overview of the steps
     * @throws IllegalArgumentException
     *             if the start steps are null
     */
    UpdateProcedureImpl(List<Step> pStart, List<Step> pHold, List<Step> pDisconnect, List<Step> pSummary) {
        this(pStart, pHold, pDisconnect);
    }

    /**
     * Checks if the list is null, provides an empty list instead.
     *
     * @param pSteps
     *            a list that is to be checked
     * @return an empty list if pSteps is null or if not pSteps
     */
    static List<Step> checkNotNull(List<Step> pSteps) {
        // Substitutes an immutable empty list for null, so callers may read the result but must
        // not add to it.
        if (pSteps == null) {
            return Collections.emptyList();
        } else {
            return pSteps;
        }
    }

    public List<Step> getConnectPhoneInstruction() {
        return aConnectDevice;
    }

    public List<Step> getPhoneDetectedInstruction() {
        return aPhoneDetected;
    }

    public List<Step> getPostUpdateInstruction() {
        return aPostUpdate;
    }

    @Override
    public String toString() {
        StringBuilder vStrBldr = new StringBuilder("UpdateProcedure:\n");
        vStrBldr.append("Connect device: ");
        vStrBldr.append(getConnectPhoneInstruction());
        return vStrBldr.toString();
    }
}
