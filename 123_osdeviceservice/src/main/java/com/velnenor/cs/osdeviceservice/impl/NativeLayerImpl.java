package com.velnenor.cs.osdeviceservice.impl;

import com.velnenor.cs.osdeviceservice.api.DeviceNode;
import com.velnenor.cs.osdeviceservice.api.NativeCallbackInterface;
import com.velnenor.cs.osdeviceservice.api.NativeLayerInterface;
import com.velnenor.cs.osdeviceservice.api.USBLocation;

import java.io.IOException;
import java.util.List;

/**
 * Thin JNI bridge: every method is native, so the native library providing these symbols must be
 * loaded before any call, otherwise UnsatisfiedLinkError is thrown.
 */
public class NativeLayerImpl implements NativeLayerInterface
{
    /**
     * This method should be links tightly with the implementation of this interface. It is invoked by
     * the constructor of the implementation.
     */
    @Override
    public native void setCallbackInterface(NativeCallbackInterface pCallbackInterface);
    
    /**
     * This method should be links tightly with the implementation of this interface. It is invoked by
     * getConnectedDevices/getConnectedYubiKeys
     * 
     * @throws IOException 
     */
    @Override
    public native List<DeviceNode> getDeviceNodeForConnectedDevices() throws IOException;
    
    /**
     * Declares IOException, unlike getUSBCompanionLocation, so native failures surface as checked
     * exceptions here only.
     */
    @Override
    public native USBLocation getUSBLocationForUniqueDeviceId(String pUniqueDeviceId) throws IOException;
    
    /**
     * The long component type receives the int port passed by OSDeviceServiceImpl, widened without
     * conversion.
     */
    @Override
    public native USBLocation getUSBCompanionLocation(String pUniqueDeviceId, long pComponentType);
}
