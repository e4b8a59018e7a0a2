package com.velnenor.cs.ma.identifier.command;

import com.sonyericsson.cs.ma3.common.data.serviceclient.DataIdentifier;
import com.velnenor.cs.ma.domain.device.DeviceID;
import com.velnenor.cs.ma.domain.device.ModelNumber;
import com.velnenor.cs.ma.domain.identifier.external.ExternalIdentifierName;
import com.velnenor.cs.ma.domain.product.ProductName;

import java.util.Collection;
import java.util.Map;

/**
 * Converts identifiers read from a device into DataIdentifiers. Values that came from AT commands
 * with a registered parser are expanded by that parser; all other values are passed through under
 * their internal name.
 */
public interface ATCommandResultProvider {
    /**
     * Parses the externalIdentifiers retrieved from the phone, if the identifiers are AT commands and if valid parsing applies to
     * the results from them.
     * 
     * @param externalIdentifierNameToIdentifierMap
     *            The externalIdentifiers from the phone.
     * @param deviceID
     *            The deviceID of the phone.
     * @param productName
     *            The name of the product that the phone belongs to.
     * @return The parsed externalIdentifier converted into dataIdentifiers.
     * @throws ATCommandException
     *             when AT command parsing fails.
     */
    Collection<DataIdentifier> parse(Map<ExternalIdentifierName, String> externalIdentifierNameToIdentifierMap, DeviceID<? extends ModelNumber> deviceID,
            ProductName productName) throws ATCommandException;

}
