/*
 * Unit tests for DeviceNodeEvent. One test checks that the type and node given to the constructor
 * come back from the getters. The other pins down equals for the same instance, for null, for a
 * foreign class, for differing events and for events built with null fields.
 */
package com.velnenor.cs.osdeviceservice;

import com.velnenor.cs.osdeviceservice.api.DeviceNode;
import com.velnenor.cs.osdeviceservice.api.DeviceNodeEvent;
import com.velnenor.cs.osdeviceservice.api.UniqueDeviceId;

import org.junit.Assert;
import org.junit.Test;

public class DeviceNodeEventTest {
    
    @Test
    public void testCreation() {
        String id = "id";
        // The same id string serves as device and parent id; the null arguments and empty strings
        // only fill the constructor.
        DeviceNode dn = new DeviceNode(new UniqueDeviceId(id), new UniqueDeviceId(id), null, null, "", "", "", "");
        DeviceNodeEvent dne1 = new DeviceNodeEvent(DeviceNodeEvent.EventType.DEVICE_ADDED, dn);

        Assert.assertEquals(DeviceNodeEvent.EventType.DEVICE_ADDED, dne1.getType());
        Assert.assertEquals(dn, dne1.getDeviceNode());
        Assert.assertEquals(id, dne1.getDeviceNode().getUniqueDeviceId().getUniqueDeviceId());
    }
    
    @Test
    public void testEquals(){
        String id1 = "id";
        String id2 = "id2";
        DeviceNodeEvent dne1 = new DeviceNodeEvent(DeviceNodeEvent.EventType.DEVICE_ADDED, new DeviceNode(new UniqueDeviceId(id1), new UniqueDeviceId(id1), null, null, "", "", "", ""));
        DeviceNodeEvent dne2 = new DeviceNodeEvent(DeviceNodeEvent.EventType.DEVICE_REMOVED, new DeviceNode(new UniqueDeviceId(id2), new UniqueDeviceId(id2), null, null, "", "", "", ""));
        // Both fields are null. equals must then handle a null type and node without throwing, and
        // two such events compare equal.
        DeviceNodeEvent dne3 = new DeviceNodeEvent(null, null);
        DeviceNodeEvent dne4 = new DeviceNodeEvent(null, null);
        
        Assert.assertTrue(dne1.equals(dne1));
        Assert.assertFalse(dne1.equals(null));
        Assert.assertFalse(dne1.equals(""));
        Assert.assertFalse(dne3.equals(dne2));
        Assert.assertTrue(dne3.equals(dne4));
        Assert.assertFalse(dne1.equals(dne2));
    }

}
