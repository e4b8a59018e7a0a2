/*
 * Declares the state a service run works against: the connected USB device, a collector for
 * session tracking, the identifiers read from the device, and the product and model matched to it.
 * Because it is also an identifier lookup, code holding a context can read identifier values by
 * key without another object.
 */
package com.velnenor.cs.ma3.serviceclient.core.service.context;

import com.velnenor.cs.device.io.generic.connection.device.USBDevice;
import com.velnenor.cs.ma.client.api.device.DeviceMatchResult;
import com.velnenor.cs.ma.client.api.product.Model;
import com.velnenor.cs.ma.client.api.product.Product;
import com.velnenor.cs.ma.domain.identifier.Identifier;
import com.velnenor.cs.ma3.serviceclient.core.device.session.DeviceUnitSessionTracking;
import com.velnenor.cs.ma3.serviceclient.core.service.IdentifierLookUp;

import java.util.Collection;
import java.util.Optional;

public interface ServiceContext extends IdentifierLookUp {

    DeviceUnitSessionTracking getTrackingCollector();

    USBDevice getDevice();

    void setIdentifier(Identifier aIdentifier);

    void setIdentifiers(Collection<Identifier> aIdentifiers);

    /**
     * Product and model are set together from one match result, so the two getters below stay
     * consistent with each other.
     */
    void setMatchingDeviceInformation(DeviceMatchResult aDeviceMatchResult);

    Optional<Product> getMatchingProduct();

    Optional<Model> getMatchingModel();
}
