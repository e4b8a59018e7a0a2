package com.velnenor.cs.ma.fc.core.instruction;

import java.util.List;

/**
 * Implementations of this interface provide a client with relevant instructions used when updating a
 * product's software
 */
public interface UpdateProcedure {

    /**
     * Retrieve the list of all steps that should be performed in the {@code CONNECT_PHONE} step of
     * the software update guide
     * @return the list of steps
     */
    List<Step> getConnectPhoneInstruction();

    /**
     * Retrieve the list of all steps that should be performed once the phone is detected, in the
     * {@code CONNECT_PHONE} step of the software update guide
     * @return the list of steps, empty when there are none
     */
    List<Step> getPhoneDetectedInstruction();

    /**
     * Retrieve the list of all steps that should be performed after the update
     * @return the list of steps, empty when there are none
     */
    List<Step> getPostUpdateInstruction();
}
