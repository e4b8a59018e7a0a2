package com.velnenor.cs.osdeviceservice.impl;

import com.velnenor.cs.osdeviceservice.api.DeviceNode;
import com.velnenor.cs.osdeviceservice.api.DeviceNodeEvent;
import com.velnenor.cs.osdeviceservice.api.NativeLayerInterface;
import com.velnenor.cs.osdeviceservice.api.UniqueDeviceId;
import com.velnenor.cs.osdeviceservice.api.VidPid;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Test;

public class OSDeviceServiceImplTest {

    @Test
    public void testEventsAreStillDeliveredAfterAListenerThrows() throws InterruptedException {
        OSDeviceServiceImpl vService =
                new OSDeviceServiceImpl(EasyMock.createNiceMock(NativeLayerInterface.class));
        final BlockingQueue<DeviceNodeEvent> vEvents = new LinkedBlockingQueue<DeviceNodeEvent>();
        vService.addDeviceChangeEventListener(pEvent -> {
            vEvents.add(pEvent);
            throw new IllegalStateException("listener failed");
        });
        DeviceNode vDeviceNode = new DeviceNode(new UniqueDeviceId("USB\\VID_0FCE&PID_ADDE\\1"),
                null, null, new VidPid(0x0FCE, 0), "", "", "", "");

        for (int vI = 0; vI < 2; vI++) {
            vService.callbackDeviceAdded(vDeviceNode);
            vService.callbackDeviceRemoved(vDeviceNode);
        }

        // Two added and two removed events, although the listener threw on each
        for (int vI = 0; vI < 4; vI++) {
            Assert.assertNotNull(vEvents.poll(5, TimeUnit.SECONDS));
        }
    }
}
