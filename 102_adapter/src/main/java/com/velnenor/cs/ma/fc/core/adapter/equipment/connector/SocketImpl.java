/*
 * Socket of a connector, identified by its type and the location string of the device's physical
 * location, and optionally linked to the device unit plugged into it. Equality and hashing rest on
 * that identity, not on the linked unit.
 */
package com.velnenor.cs.ma.fc.core.adapter.equipment.connector;

import com.velnenor.cs.device.io.generic.connection.location.PhysicalLocation;
import com.velnenor.cs.ma.domain.product.SocketType;
import com.velnenor.cs.ma.fc.core.adapter.equipment.deviceunit.DeviceUnitImpl;
import com.velnenor.cs.ma.fc.core.equipment.connector.Socket;

import java.util.List;

public class SocketImpl implements Socket {

    private final SocketType aType;
    private final String aLocationId;
    private final List<String> aCompanionLocationIds;
    /**
     * Only mutable field; null until setConnectedDeviceUnit is called, and not part of equals or
     * hashCode.
     */
    private DeviceUnitImpl aDeviceUnit;

    /**
     * Constructor
     * @param pSocketType The type of the socket.
     * @param pLocation The physical location of the socket on USB topology.
     */
    public SocketImpl(final SocketType pSocketType, final PhysicalLocation pLocation) {
        aType = pSocketType;
        // Both location values are fetched once here rather than on each getter call.
        aLocationId = pLocation.getLocationString();
        aCompanionLocationIds = pLocation.getCompanionLocationStrings();
    }

    @Override
    public DeviceUnitImpl getConnectedDeviceUnit() {
        return aDeviceUnit;
    }

    /**
     * @param pDeviceUnit sets the Connected device unit
     */
    public void setConnectedDeviceUnit(final DeviceUnitImpl pDeviceUnit) {
        aDeviceUnit = pDeviceUnit;
    }

    @Override
    public SocketType getType() {
        return aType;
    }

    /**
     * @return Socket type
     */
    @Override
    public String toString() {
        return "Socket type: " + aType.toString();
    }
    /**
     * @return the locationId
     */
    public String getLocationId() {
        return aLocationId;
    }

    /**
     * @return the CompanionLocationId List
     */
    public List<String> getCompanionLocationIds() {
        return aCompanionLocationIds;
    }

    @Override
    public int hashCode() {
        // Hashes only the location id, which equal sockets always share, so two sockets of
        // different types at one location get the same hash but stay unequal.
        return aLocationId == null ? 0 : aLocationId.hashCode();
    }

    @Override
    public boolean equals(final Object pObj) {
        if (this == pObj) {
            return true;
        }
        if (pObj == null) {
            return false;
        }
        if (getClass() != pObj.getClass()) {
            return false;
        }
        SocketImpl vOther = (SocketImpl)pObj;
        // The type is compared by reference before the location id.
        if (aType != vOther.aType) {
            return false;
        }

        // Null-safe, so two sockets with null location ids count as equal.
        if (aLocationId == null) {
            if (vOther.aLocationId != null) {
                return false;
            }
        } else if (!aLocationId.equals(vOther.aLocationId)) {
            return false;
        }

        return true;
    }

    @Override
    public boolean isRestored() {
        return false;
    }
}
