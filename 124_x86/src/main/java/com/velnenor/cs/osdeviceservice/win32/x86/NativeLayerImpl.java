/*
 * Binds the methods of NativeLayerInterface to native code, so every public method here is
 * declared native and runs in the library that Activator loads. OSDeviceServiceImpl creates one
 * when it is given no layer, hands itself over through setCallbackInterface, and then uses it to
 * list connected devices and child devices and to look up USB locations.
 */
package com.velnenor.cs.osdeviceservice.win32.x86;

import com.velnenor.cs.osdeviceservice.api.DeviceNode;
import com.velnenor.cs.osdeviceservice.api.USBLocation;

/**
 * Implementation of native methods
 */
public class NativeLayerImpl implements NativeLayerInterface 
{

    /**
     * Holds no state, since all behaviour lives in the native implementation, so the library must
     * be loaded before any method is called or the JVM cannot link the call.
     */
    public NativeLayerImpl() 
    {
    }
    // Methods inherited from NativeLayerInterface
    
    /**********************************************************************************
     * Method declared in NativeLayerInterface
     ********************************************************************************* */
    public native java.util.List<DeviceNode> getDeviceNodeForConnectedDevices() throws java.io.IOException;

    /**********************************************************************************
     * Method declared in NativeLayerInterface
     ********************************************************************************* */
    public native void setCallbackInterface( NativeCallbackInterface callback );

    /**********************************************************************************
     * Method declared in NativeLayerInterface
     ********************************************************************************* */
    public native USBLocation getUSBLocationForUniqueDeviceId( String deviceInstanceId ) throws java.io.IOException, IllegalArgumentException;

    /**********************************************************************************
     * Method declared in NativeLayerInterface
     ********************************************************************************* */
    public native java.util.List<DeviceNode> getDeviceNodeForConnectedChildDevices( String parentDeviceInstanceId ) throws java.io.IOException;
}
