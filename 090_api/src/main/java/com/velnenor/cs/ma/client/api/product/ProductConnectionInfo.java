/*
 * Holds six connection parameters in final fields; only socket type and communication mode are
 * required, the other four may be null. Equality and toString look at just three of them,
 * communication mode, flash mode button and socket type, compared by reference with ==, and the
 * hash uses communication mode alone, which stays consistent because equal instances share that
 * same reference.
 */
package com.velnenor.cs.ma.client.api.product;

import com.velnenor.cs.ma.domain.product.CommunicationMode;
import com.velnenor.cs.ma.domain.product.FlashModeButton;
import com.velnenor.cs.ma.domain.product.InstructionType;
import com.velnenor.cs.ma.domain.product.PhysicalLayout;
import com.velnenor.cs.ma.domain.product.SocketPlacement;
import com.velnenor.cs.ma.domain.product.SocketType;

/**
 * A container class to store product parameters for connecting to a product.
 *
 */
public class ProductConnectionInfo {
    private final CommunicationMode aCommunicationMode;
    private final SocketType aSocketType;
    private final FlashModeButton aFlashModeButton;
    private final SocketPlacement aSocketPlacement;
    private final PhysicalLayout aPhysicalLayout;
    private final InstructionType aInstructionType;

    /**
     * Creates A Product Connection Info instance.
     * @param pInstructionType The service instruction type used to assign emulated communication
     * @param pCommunicationMode Communication mode
     * @param pPhysicalLayout Physical layout of the socket
     * @param pSocketType Socket type
     * @param pSocketPlacement Socket placement
     * @param pFlashButton The button used to enable flash mode
     */
    public ProductConnectionInfo(
            final InstructionType pInstructionType,
            final CommunicationMode pCommunicationMode,
            final PhysicalLayout pPhysicalLayout,
            final SocketType pSocketType,
            final SocketPlacement pSocketPlacement,
            final FlashModeButton pFlashButton) {
        // These three fields are stored before the checks below, but a failed check throws before
        // the instance is returned, so no half-built object escapes.
        aInstructionType = pInstructionType;
        aSocketPlacement = pSocketPlacement;
        aPhysicalLayout = pPhysicalLayout;
        if (pSocketType == null) {
            throw new IllegalArgumentException("The socket type cannot be null.");
        }
        if (pCommunicationMode == null) {
            throw new IllegalArgumentException("The communication mode cannot be null.");
        }
        aSocketType = pSocketType;
        aCommunicationMode = pCommunicationMode;
        // The flash button may be null; equals then matches only another null button, and toString
        // prints null.
        aFlashModeButton = pFlashButton;
    }

    public CommunicationMode getCommunicationMode() {
        return aCommunicationMode;
    }

    public SocketType getSocketType() {
        return aSocketType;
    }

    public FlashModeButton getFlashModeButton() {
        return aFlashModeButton;
    }

    @Override
    public boolean equals(final Object pOtherObj) {
        if (pOtherObj instanceof ProductConnectionInfo) {
            ProductConnectionInfo vOtherReqs = (ProductConnectionInfo) pOtherObj;
            // Example: two instances alike in mode, button and socket type but differing in
            // instruction type, placement or layout are equal.
            return ((vOtherReqs.getCommunicationMode() == aCommunicationMode)
                    && (vOtherReqs.getFlashModeButton() == aFlashModeButton)
                    && (vOtherReqs.getSocketType() == aSocketType));
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Cannot throw NullPointerException because the constructor rejects a null mode; equal
        // instances hold the same mode reference, so they hash alike.
        return aCommunicationMode.hashCode();
    }

    @Override
    public String toString() {
        // Output has the form "Connection Requirements: <socket type>, <mode>, <button>", using
        // each value's own toString.
        StringBuilder vStrBldr = new StringBuilder("Connection Requirements: ");
        vStrBldr.append(aSocketType);
        vStrBldr.append(", ");
        vStrBldr.append(aCommunicationMode);
        vStrBldr.append(", ");
        vStrBldr.append(aFlashModeButton);

        return vStrBldr.toString();
    }

    public SocketPlacement getSocketPlacement() {
        return aSocketPlacement;
    }

    public PhysicalLayout getPhysicalLayout() {
        return aPhysicalLayout;
    }

    public InstructionType getInstructionType() {
        return aInstructionType;
    }
}
