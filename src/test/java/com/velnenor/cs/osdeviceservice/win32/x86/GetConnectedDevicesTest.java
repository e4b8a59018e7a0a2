package com.velnenor.cs.osdeviceservice.win32.x86;

import com.velnenor.cs.osdeviceservice.api.DeviceNode;
import com.velnenor.cs.osdeviceservice.api.DeviceNodeEvent;
import com.velnenor.cs.osdeviceservice.api.OSDeviceService;
import com.velnenor.cs.osdeviceservice.api.UniqueDeviceId;
import com.velnenor.cs.osdeviceservice.api.VidPid;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * This class tests that GetConnectedDevices works as expected, in terms of
 * which devices are checked in the windows device info list, handling of device
 * properties etc
 */
public class GetConnectedDevicesTest {
    /**
     * Strict mock of the native layer, so each test must record every native call the service
     * makes before replay.
     */
    private NativeLayerInterface aNativeLayerMock;
    private OSDeviceService aDeviceManagement;

    @Before
    public void setUp() {

        // Create a mock native implementation
        aNativeLayerMock = EasyMock.createStrictMock(NativeLayerInterface.class);

        // The reset is redundant on a freshly created mock but harmless; a strict mock also fails
        // if calls arrive in an order other than the recorded one.
        EasyMock.reset(aNativeLayerMock);

        // Create the device service with the mocked native layer instead
        aDeviceManagement = new OSDeviceServiceImpl(aNativeLayerMock);

    }

    @Test
    public void testGetConnetcedDevicesReturnSizeOne() throws IOException {
        // The vendor id is given both in the instance id string and in the VidPid, and the tests
        // keep the two in step.
        String cInstanceId = "USB\\VID_0FCE&PID_ADDE\\5&1795AA7&0&1"; // Simulate
                                                                      // cInstanceId
                                                                      // for a
                                                                      // Sony
                                                                      // device
        List<DeviceNode> aList = new ArrayList<DeviceNode>();

        // Set the expected value
        DeviceNode aDeviceNode = new DeviceNode(new UniqueDeviceId(cInstanceId),
                null, null, new VidPid(0x0FCE, 0), "", "", "", "");

        aList.add(aDeviceNode);

        // Expect that the native layer is queried for all USB devices
        // One device instanceId is returned
        EasyMock.expect(aNativeLayerMock.getDeviceNodeForConnectedDevices()).andReturn(aList);
        // Calls made after replay are checked against the recorded expectation; anything
        // unrecorded fails the test.
        EasyMock.replay(aNativeLayerMock);

        // Only the vendor part, 0x0FCE, is set in the VidPid; a product id of 0 is enough for the
        // node to be kept.
        Assert.assertEquals(aDeviceManagement.getConnectedDevices().size(), 1L);

        // Fails if the service did not query the native layer exactly once.
        EasyMock.verify(aNativeLayerMock);
    }

    @Test
    public void testGetConnetcedDevicesReturnSizeZeroIfDeviceInstanceFilterReturnsFalse()
            throws IOException {

        String cInstanceId = "USB\\VID_0FFF&PID_ADDE\\5&1795AA7&0&1";

        // Is not a sony vid
        List<DeviceNode> aList = new ArrayList<DeviceNode>();

        // Set the expected value
        DeviceNode aDeviceNode = new DeviceNode(new UniqueDeviceId(cInstanceId),
                null, null, new VidPid(0xFFF, 0), "", "", "", "");

        aList.add(aDeviceNode);

        // Expect that the native layer is queried for all USB devices
        // One device instanceId is returned
        EasyMock.expect(aNativeLayerMock.getDeviceNodeForConnectedDevices()).andReturn(aList);
        EasyMock.replay(aNativeLayerMock);

        // With vendor 0x0FFF the node comes back from the native layer but the service drops it,
        // so the list is empty rather than an exception being thrown.
        Assert.assertEquals(aDeviceManagement.getConnectedDevices().size(), 0L);

        EasyMock.verify(aNativeLayerMock);
    }

    @Test
    public void testGetConnectedDeviceReturnDeviceInfoWithProperties()
            throws IOException {

        String cInstanceId = "USB\\VID_0FCE&PID_ADDE\\5&1795AA7&0&1";

        List<DeviceNode> aList = new ArrayList<DeviceNode>();

        // Set the expected value
        DeviceNode aDeviceNode = new DeviceNode(new UniqueDeviceId(cInstanceId),
                null, null, new VidPid(0x0FCE, 0), "", "", "", "");

        aList.add(aDeviceNode);

        // Expect that the native layer is queried for all USB devices
        // One device instanceId is returned
        EasyMock.expect(aNativeLayerMock.getDeviceNodeForConnectedDevices()).andReturn(aList);
        EasyMock.replay(aNativeLayerMock);

        // One device instanceId is returned
        Assert.assertNotNull(
                aDeviceManagement.getConnectedDevices().get(0).getUniqueDeviceId());

        EasyMock.verify(aNativeLayerMock);
    }

    @Test
    public void testGetConnectedDeviceReturnDeviceInfoWithNoProperties() {

        List<DeviceNode> aList = new ArrayList<DeviceNode>();

        // Set the expected value, in this case the device contains no data
        DeviceNode aDeviceNode = new DeviceNode(null, null, null, new VidPid(0x0FCE, 0), "", "", "", "");

        aList.add(aDeviceNode);

        // The mocked method declares IOException, so recording the expectation needs a catch even
        // though the mock never throws here.
        try {
            // Expect that the native layer is queried for all USB devices
            // One device instanceId is returned
            EasyMock.expect(aNativeLayerMock.getDeviceNodeForConnectedDevices()).andReturn(aList);
        } catch (IOException e) {
            Assert.fail(e.getMessage());
        }

        EasyMock.replay(aNativeLayerMock);

        try {
            // A node with a null unique id is still returned as the first element, so the filter
            // goes by the VidPid and not by the id.
            Assert.assertNull(aDeviceManagement.getConnectedDevices().get(0).getUniqueDeviceId());
        } catch (IOException e) {
            Assert.fail(e.getMessage());
        }

        EasyMock.verify(aNativeLayerMock);
    }

    @Test
    public void testEventsAreStillDeliveredAfterAListenerThrows() throws InterruptedException {
        final BlockingQueue<DeviceNodeEvent> vEvents = new LinkedBlockingQueue<DeviceNodeEvent>();
        aDeviceManagement.addDeviceChangeEventListener(pEvent -> {
            vEvents.add(pEvent);
            throw new IllegalStateException("listener failed");
        });
        DeviceNode vDeviceNode = new DeviceNode(new UniqueDeviceId("USB\\VID_0FCE&PID_ADDE\\1"),
                null, null, new VidPid(0x0FCE, 0), "", "", "", "");

        for (int vI = 0; vI < 2; vI++) {
            ((OSDeviceServiceImpl) aDeviceManagement).callbackDeviceAdded(vDeviceNode);
            ((OSDeviceServiceImpl) aDeviceManagement).callbackDeviceRemoved(vDeviceNode);
        }

        // Two added and two removed events, although the listener threw on each
        for (int vI = 0; vI < 4; vI++) {
            Assert.assertNotNull(vEvents.poll(5, TimeUnit.SECONDS));
        }
    }
}
