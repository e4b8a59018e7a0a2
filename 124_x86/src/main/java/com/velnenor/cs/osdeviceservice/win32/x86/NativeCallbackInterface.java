package com.velnenor.cs.osdeviceservice.win32.x86;

import com.velnenor.cs.osdeviceservice.api.DeviceNode;

/**
 * Native callback interface for usage from the JNI
 */
public interface NativeCallbackInterface 
{
    /**
     * Called from native code, so it must not throw back into the native layer.
     */
    public void callbackDeviceRemoved( DeviceNode deviceNode );
    
    /**
     * Called from native code; implementations should return quickly and hand work to another
     * thread.
     */
    public void callbackDeviceAdded( DeviceNode deviceNode );
}
