package com.velnenor.cs.ma.fc.core.adapter.equipment.deviceunit;

import com.velnenor.cs.device.io.generic.connection.device.USBDevice;
import com.velnenor.cs.ma.fc.core.equipment.deviceunit.DeviceUnit;
import com.velnenor.cs.ma.fc.domain.deviceunit.DeviceUnitDescriptor;

/**
 * Implementation of an interface for the static information of a device.
 */
public class DeviceUnitImpl implements DeviceUnit {

    /**
     * Fixed at construction; toString reports this object's class name.
     */
    private final USBDevice aServiceableUnit;
    private DeviceUnitDescriptor aDescriptor;
    private byte[] aImageData;
    private String aProductId;

    /**
     * Constructor.
     * @param pServiceableUnit the {@link USBDevice} that represents the serviceable unit.
     */
    @SuppressWarnings("PMD.EI_EXPOSE_REP")
    public DeviceUnitImpl(final USBDevice pServiceableUnit) {
        aServiceableUnit = pServiceableUnit;
        // Starts with an empty descriptor rather than null, so getDescriptor returns non-null
        // until setDescriptor is called.
        aDescriptor = new EmptyDeviceUnitDescriptor();
    }

    /**
     * Returns the {@link USBDevice} that represents the serviceable unit.
     * @return the aServiceableUnit
     */
    @SuppressWarnings("PMD.EI_EXPOSE_REP")
    public USBDevice getServiceableUnit() {
        return aServiceableUnit;
    }

    /**
     * Returns the DeviceUnitDescriptor where all the additional device information is stored.
     * @return the {@link DeviceUnitDescriptor}
     */
    @Override
    public DeviceUnitDescriptor getDescriptor() {
        return aDescriptor;
    }

    /**
     * Set or update the {@link DeviceUnitDescriptor} with the given one.
     * @param pDescriptor
     */
    public void setDescriptor(final DeviceUnitDescriptor pDescriptor) {
        // Accepts null, after which getDescriptor returns null.
        aDescriptor = pDescriptor;
    }

    @Override
    public String toString() {
        // Throws NullPointerException if the device was null.
        return aServiceableUnit.getClass().getSimpleName();
    }

    /**
     * Set the image data for this device
     * @param pImageData The image data
     */
    public void setIconImageData(final byte[] pImageData) {
        // The array is stored by reference and getIconImageData returns it as is, so changes by
        // the caller show through both ways.
        aImageData = pImageData;
    }

    @Override
    @SuppressWarnings("PMD.MethodReturnsInternalArray")
    public byte[] getIconImageData() {
        return aImageData;
    }

    /**
     * Get the product code for this phone.
     * @return Returns string with product code.
     */
    public String getProductId() {
        // Null until setProductId is called.
        return aProductId;
    }

    /**
     * Set product code for this phone.
     * @param pProductId
     */
    public void setProductId(final String pProductId) {
        aProductId = pProductId;
    }
}
