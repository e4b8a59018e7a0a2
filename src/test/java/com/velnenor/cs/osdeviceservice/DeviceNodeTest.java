/*
 * Unit tests for DeviceNode built from the shared field values below. Construction and toString
 * are run with a serial set and with an empty serial. The getters are checked against the values
 * passed in, plus a location set afterwards. The third constructor argument is null in every case.
 */
package com.velnenor.cs.osdeviceservice;

import com.velnenor.cs.osdeviceservice.api.DeviceNode;
import com.velnenor.cs.osdeviceservice.api.USBLocation;
import com.velnenor.cs.osdeviceservice.api.UniqueDeviceId;
import com.velnenor.cs.osdeviceservice.api.VidPid;

import junit.framework.Assert;

import org.junit.Test;

public class DeviceNodeTest {

    private UniqueDeviceId aUniqueDeviceId = new UniqueDeviceId("1");
    private UniqueDeviceId aParentUniqueDeviceId = new UniqueDeviceId("2");
    private VidPid aVidPid = new VidPid(1, 2);
    private USBLocation aUsbLocation = new USBLocation("ds", 2);
    private String aDescription = new String("descr");
    private String aSerial = new String("serial");
    private String aSetupClass = new String("setupclass");
    private String aFriendlyName = new String("friendlyName");
    
    @Test
    public void testCreation() {
        // There is no assertion: the test passes as long as neither constructor call throws,
        // including the one with an empty serial.
        new DeviceNode(aUniqueDeviceId, aParentUniqueDeviceId, null, aVidPid, aDescription, aSerial, aSetupClass, aFriendlyName);
        new DeviceNode(aUniqueDeviceId, aParentUniqueDeviceId, null, aVidPid, aDescription, "", aSetupClass, aFriendlyName);
    }
    
    @Test
    public void testToStringWithoutException() {
        DeviceNode node1 = new DeviceNode(aUniqueDeviceId, aParentUniqueDeviceId, null, aVidPid, aDescription, aSerial, aSetupClass, aFriendlyName);
        // The results are discarded; only an exception would fail the test.
        node1.toString();
        
        DeviceNode node2 = new DeviceNode(aUniqueDeviceId, aParentUniqueDeviceId, null, aVidPid, aDescription, "", aSetupClass, aFriendlyName);
        node2.toString();
    }
    
    @Test
    public void testProperties() {
        DeviceNode node =  new DeviceNode(aUniqueDeviceId, aParentUniqueDeviceId, null, aVidPid, aDescription, aSerial, aSetupClass, aFriendlyName);
        // The location is not a constructor argument, so it is set here before its getter is
        // checked.
        node.setUSBLocation(aUsbLocation);
        
        Assert.assertEquals(aUniqueDeviceId, node.getUniqueDeviceId());
        Assert.assertEquals(aParentUniqueDeviceId, node.getParentUniqueDeviceId());
        Assert.assertEquals(aVidPid, node.getVidPid());
        Assert.assertEquals(aUsbLocation, node.getUSBLocation());
        Assert.assertEquals(aDescription, node.getDeviceDescription());
        Assert.assertEquals(aSerial, node.getSerialDeviceId());
    }
    
}
