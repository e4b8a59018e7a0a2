package com.velnenor.cs.ma.identifier.command;

import com.velnenor.cs.ma.domain.device.ModelNumber;
import com.velnenor.cs.ma.domain.identifier.external.ExternalIdentifierName;
import com.velnenor.cs.ma.domain.product.ProductName;

import java.util.Map;

/**
 * Looks up which AT commands a device model uses. Implementations throw ATCommandException when
 * none can be obtained, and DefaultATCommandResultProvider treats that as the device not using AT
 * commands.
 */
public interface ATCommandProvider {
    /**
     * Gets the {@link ExternalIdentifierName}s/{@link ATCommandName}s and AT commands for the provided {@link ModelNumber}.
     * 
     * @param modelNumber
     *            The device TAC.
     * @param productName
     *            The product name for the resources defined in the ATCommandset.
     * @return A map of {@link ExternalIdentifierName}s/{@link ATCommandName}s and AT commands for the provided {@link ModelNumber}.
     * @throws ATCommandException
     *             if unable to get the {@link ExternalIdentifierName}s/{@link ATCommandName}s and AT commands for the given
     *             {@link ModelNumber}.
     */
    Map<ExternalIdentifierName, ATCommandNameAndCommand> getATCommands(ModelNumber modelNumber, ProductName productName) throws ATCommandException;
}
