/*
 * Unit tests for USBLocation value semantics. Two instances are equal only when both hub path and
 * port number match, and equality is false against null and against other classes, in both
 * directions. The getters and toString reflect the constructor values.
 */
package com.velnenor.cs.osdeviceservice;

import com.velnenor.cs.osdeviceservice.api.USBLocation;

import org.junit.Assert;
import org.junit.Test;

public class USBLocationTest {

    @Test
    public void testCompareEquals() {
        USBLocation dp1 = new USBLocation("somepathid", 1);
        USBLocation dp2 = new USBLocation("somepathid", 1);
        // This hashes the same instance twice, so it checks only that hashCode gives the same
        // value across calls.
        Assert.assertEquals(dp1.hashCode(), dp1.hashCode());
        Assert.assertTrue(dp1.equals(dp2));
    }

    @Test
    public void testCompareSelf() {
        USBLocation dp1 = new USBLocation("somepathid", 1);
        Assert.assertTrue(dp1.equals(dp1));
    }

    @Test
    public void testCompareNull() {
        Assert.assertFalse(new USBLocation("somepathid", 1).equals(null));
    }

    @Test
    public void testCompareDifferPath() {
        USBLocation dp1 = new USBLocation("somepathid1", 1);
        USBLocation dp2 = new USBLocation("somepathid2", 1);
        Assert.assertFalse(dp1.equals(dp2));
        Assert.assertFalse(dp2.equals(dp1));
    }

    @Test
    public void testCompareDifferPort() {
        Assert.assertFalse(new USBLocation("somepathid", 1).equals(new USBLocation("somepathid", 2)));
    }

    @Test
    public void testCompareDifferOtherClass() {
        USBLocation dp1 = new USBLocation("somepathid", 1);
        String other = "Other";
        Assert.assertFalse(dp1.equals(other));
        Assert.assertFalse(other.equals(dp1));
    }

    @Test
    public void testGeneric() {
        USBLocation dp1 = new USBLocation("somepathid", 1);
        Assert.assertEquals("somepathid", dp1.getUSBHubDevicePath());
        Assert.assertEquals(1L, dp1.getUSBHubPortNumber());
        // The port line comes before the path line, and each line ends with a newline, the last
        // one included.
        Assert.assertEquals("HUB_PORT_NUMBER=1\nHUB_DEVICE_PATH=somepathid\n", dp1.toString());
    }
}
