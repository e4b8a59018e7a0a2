package com.velnenor.cs.ma.fc.domain.product;

import com.velnenor.cs.ma.domain.product.CommunicationMode;
import com.velnenor.cs.ma.domain.product.FlashModeButton;
import com.velnenor.cs.ma.domain.product.InstructionType;
import com.velnenor.cs.ma.domain.product.PhysicalLayout;
import com.velnenor.cs.ma.domain.product.SocketPlacement;
import com.velnenor.cs.ma.domain.product.SocketType;

/**
 * To connect to a specific device, there may be additional requirements rather than having the
 * physical cable and the USB driver.
 */
public class ProductConnectionInfo {

    private final CommunicationMode aCommunicationMode;
    private final SocketType aSocketType;
    private final FlashModeButton aFlashModeButton;
    private final SocketPlacement aSocketPlacement;
    private final PhysicalLayout aPhysicalLayout;
    private final InstructionType aInstructionType;

    /**
     * Construct.
     * @param instructionType the instruction type
     * @param communicationMode the communication mode
     * @param physicalLayout layout info
     * @param socketType the socket type
     * @param socketPlacement socket placement
     * @param flashMode flash mode
     */
    public ProductConnectionInfo(InstructionType instructionType, CommunicationMode communicationMode,
           PhysicalLayout physicalLayout, SocketType socketType, SocketPlacement socketPlacement,
            FlashModeButton flashMode) {
        aInstructionType = instructionType;
        aSocketPlacement = socketPlacement;
        aPhysicalLayout = physicalLayout;
        // Socket type and communication mode are required. The other fields may be null.
        if (socketType == null){
            throw new IllegalArgumentException("The socket type cannot be null.");
        }
        if (communicationMode == null){
            throw new IllegalArgumentException("The communication mode cannot be null.");
        }
        aSocketType = socketType;
        aCommunicationMode = communicationMode;
        aFlashModeButton = flashMode;
    }

    /**
     *  Get the communication mode.
     * @return the communication mode
     */
    public CommunicationMode getCommunicationMode() {
        return aCommunicationMode;
    }

    /**
     * Get the socket type.
     * @return the socket type
     */
    public SocketType getSocketType() {
        return aSocketType;
    }

    /**
     * Get the flash mode.
     * @return the flash mode
     */
    public FlashModeButton getFlashModeButton() {
        return aFlashModeButton;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ProductConnectionInfo){
            ProductConnectionInfo otherInfo = (ProductConnectionInfo)obj;
            // Enums are compared by identity. Socket placement, layout and instruction type are
            // left out of equality.
            if (otherInfo.getCommunicationMode() == aCommunicationMode &&
                otherInfo.getFlashModeButton() == aFlashModeButton &&
                otherInfo.getSocketType() == aSocketType ) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses only the communication mode, which is one of the fields equals compares. This keeps
        // it consistent with equals.
        return aCommunicationMode.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Connection Requirements: ");
        builder.append(aSocketType);
        builder.append(", ");
        builder.append(aCommunicationMode);
        builder.append(", ");
        builder.append(aFlashModeButton);
        return builder.toString();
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
