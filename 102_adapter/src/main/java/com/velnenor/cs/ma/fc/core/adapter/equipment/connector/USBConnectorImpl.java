/*
 * USB connector whose socket is always a FastPort socket at the device's physical location; its
 * name and USB speed are read from that location object.
 */
package com.velnenor.cs.ma.fc.core.adapter.equipment.connector;

import com.velnenor.cs.device.io.generic.connection.device.USBDevice;
import com.velnenor.cs.device.io.generic.connection.location.PhysicalLocation;
import com.velnenor.cs.ma.domain.product.SocketType;
import com.velnenor.cs.ma.fc.core.equipment.connector.ConnectorType;
import com.velnenor.cs.ma.fc.core.equipment.connector.USBConnector;

public class USBConnectorImpl extends ConnectorImpl implements USBConnector {

    private PhysicalLocation aPhysicalLocation;

    /**
     * Constructor
     * @param pUsbPhone The USBPhone object
     */
    public USBConnectorImpl(final USBDevice pUsbPhone) {
        // The location is fetched from the device twice, once for the socket and once for the
        // field below.
        super(pUsbPhone, new SocketImpl(SocketType.FastPort, pUsbPhone.getPhysicalLocation()));
        aPhysicalLocation = pUsbPhone.getPhysicalLocation();
    }

    @Override
    public ConnectorType getType() {
        return ConnectorType.USB;
    }

    /**
     * sets the user defined name (NameID) for this USB connector.
     * @param pName the new name
     */
    public void setName(final String pName) {
        // The name is written onto the physical location, and getName reads it back from there.
        aPhysicalLocation.setName(pName);
    }

    @Override
    public String getName() {
        // Falls back to an empty string when no location is held.
        return aPhysicalLocation != null ? aPhysicalLocation.getName() : "";
    }

    /**
     * @return the USB Speed
     */
    @Override
    public String getUSBSpeed() {
        return aPhysicalLocation != null ? aPhysicalLocation.getUSBSpeed() : "";
    }

}
