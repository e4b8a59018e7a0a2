package com.velnenor.cs.osdeviceservice.win32.x86;

import com.velnenor.cs.osdeviceservice.api.DeviceNode;
import com.velnenor.cs.osdeviceservice.api.USBLocation;

import java.io.IOException;

/**
 * Interface defining native methods
 */
public interface NativeLayerInterface
{

    /**
     * 
     * Returns with a list of {@link DeviceNode}.<br>
     * <br>
     * These device nodes contain all the vital information about the connected devices including the parent and/or child devices.<br>
     * E.g.: <br>
     * A simple USB stick with no parent and/or child ports:<br>
     * <ul>
     * <li>vidpid = XXXX</li>
     * <li>parent TopOfTree</li>
     * <li>child null</li>
     * <li>uniqueDeviceId stick id</li>
     * </ul>
     * A split USB cable where the stick connects with two ports to the computer (Device index is only unique among the connected devices in the OS device service):
     * <ul>
     * <li>vidpid = XXXX, Device index 0, Port index 0x00000001</li>
     * <li>child (Device index 3, Port index 0x00000000)</li>
     * </ul>
     * <ul>
     * <li>vidpid = XXXX, Device index 1, Port index 0x00000002</li>
     * <li>child (Device index 3, Port index 0x00000000)</li>
     * </ul>
     *  <ul>
     * <li>vidpid = XXXX, Device index 3, Port index 0x00000000</li>
     * <li>parents (Device index 0, Port index 0x00000001) and (Device index 1, Port index 0x00000002)</li>
     * <li>child null, meaning that the they connect to head of tree.</li>
     * </ul>
     * 
     * In the above example the stick connects with a split cable implementing the USB 3.0 standard on the cable.<br>
     * The device automatically switches from USB 3.0 to 2.0 when the USB 3.0 ports are inserted. The computer has USB 3.0 controller ports connected to the USB 3.0 port of the cable,<br>
     * and classical controller ports connected to the USB 2.0 plug. The host switches to 2.0 because the 3.0 ports are not loaded (Good for power saving).<br>
     * The list whose object is returned is containing five {@link DeviceNode} objects.<br>
     * The object with the USB ports of the stick is containing its own description as well including it's vidpid and location. This object has NO parent and NO child device node pointer.<br>
     * The object with the part of the USB 3.0 plug of the cable is not containing a vidpid and it's uniqueDeviceId because it is an intermediate hub (this has to be skipped if its vidpid is checked).
     * Also it's the child device node is not null but it is a reference to the object corresponding to the same object in the stick's USB port.<br>
     * Two similar vidpid objects are there with two different uniqueDeviceId-s, one of them referencing the USB 2.0 plug of the cable and the other referencing the USB 3.0 port of the stick.<BR>
     * The last object is a vote for the stick itself let's say it's instance id is "UCS3456894" and it's parents reference the USB 2.0 plug and the 3.0 one.<br>
     * 
     * 
     * @return A list of DeviceNode-s
     * @exception IOException
     */
    public java.util.List<DeviceNode> getDeviceNodeForConnectedDevices() throws java.io.IOException;

    /**
     * Sets the interface used for callbacks from the native platform.
     * @param callback The callback.
     */
    public void setCallbackInterface( NativeCallbackInterface callback ) throws IllegalArgumentException;

    /**
     * Get the USBLocation for the device identified by deviceInstanceId.
     * @param deviceInstanceId The device instance id.
     * @return A USBLocation object.
     * @throws IOException
     * @throws IllegalArgumentException 
     */
    public USBLocation getUSBLocationForUniqueDeviceId(String deviceInstanceId) throws java.io.IOException, IllegalArgumentException;


    /**
     * 
     * Returns a list of {@link DeviceNode} representing the connected child devices of the specified parent.<br>
     * <br>
     * These device nodes contain all the vital information about only the connected child devices specified by the parent instance Id.<br>
     * E.g.: <br>
     * A split USB cable where the stick connects with two ports to the computer (Device index is only unique among the connected devices in the OS device service):
     * <ul>
     * <li>vidpid = XXXX, Device index 3, Port index 0x00000000</li>
     * <li>parents (Device index 0, Port index 0x00000001) and (Device index 1, Port index 0x00000002)</li>
     * <li>child null, meaning that the they connect to head of tree.</li>
     * </ul>
     * 
     * In the above example the split cable implementing the USB 3.0 standard on the cable.<br>
     * The device automatically switches from USB 3.0 to 2.0 when the USB 3.0 ports are inserted. The computer has USB 3.0 controller ports connected to the USB 3.0 port of the cable,<br>
     * and classical controller ports connected to the USB 2.0 plug. The host switches to 2.0 because the 3.0 ports are not loaded (Good for power saving).<br>
     * <br>
     * The method must return a list with a single {@link DeviceNode} entry containing the {@link USBLocation} detailing USB Port Index 0x00000000 of the split USB cable as the location of the <br>
     * child devices detected during the enumeration of the device with the specified <code>parentDeviceInstanceId</code><br>
     * 
     * 
     * @param  parentDeviceInstanceId The device instance with which to enumerate child USB devices.
     * @return A list of child DeviceNode-s of the specified parent device instance.
     * @exception IOException
     */
    public java.util.List<DeviceNode> getDeviceNodeForConnectedChildDevices( String parentDeviceInstanceId ) throws java.io.IOException;
}
