package com.velnenor.cs.device.io.s1.servicelogic.impl;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.MACAddressException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.events.tracking.TrackingCollectionStatusEvent;
import com.velnenor.cs.ma.domain.ta.TAUnit;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;
import com.velnenor.cs.osdeviceservice.api.UniqueDeviceId;
import com.velnenor.cs.osgi.util.BundleClassLoader;
import com.velnenor.swup.rca.api.RCAService;

import org.easymock.Capture;
import org.easymock.CaptureType;
import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The MAC address rewrite of the S1 logics: the addresses come from the server for the device's id
 * and go, one each, into the given units of the given TA partition.
 */
public class S1ServiceLogicUtilsImplTest {

    private static final String DEVICE_ID = "35000000000001";

    @Test
    public void testServerAddressesAreWrittenToTheUnits() throws Exception {
        GenericChannel vChannel = EasyMock.niceMock(GenericChannel.class);
        S1Protocol vProtocol = EasyMock.niceMock(S1Protocol.class);
        EasyMock.expect(vProtocol.getDeviceId(vChannel)).andReturn(DEVICE_ID);
        vProtocol.openTa(vChannel, 2);
        EasyMock.expectLastCall().once();
        Capture<TAUnit> vWritten = Capture.newInstance(CaptureType.ALL);
        vProtocol.writeTAUnit(EasyMock.eq(vChannel), EasyMock.capture(vWritten));
        EasyMock.expectLastCall().times(2);
        ExecutingContext vContext = EasyMock.createMock(ExecutingContext.class);
        EasyMock.expect(vContext.getNewMACAddresses(DEVICE_ID, 2))
            .andReturn(new String[] {"00:1A:2B:3C:4D:5E", "001A2B3C4D5F"});
        EasyMock.replay(vChannel, vProtocol, vContext);

        new S1ServiceLogicUtilsImpl().writeNewMacAddress(vContext, vChannel, vProtocol, 2,
            new TAUnit[] {new TAUnit(2560L, null), new TAUnit(2561L, null)});

        EasyMock.verify(vProtocol, vContext);
        Assert.assertEquals(2560L, vWritten.getValues().get(0).getUnitNumber());
        Assert.assertArrayEquals(new byte[] {0x00, 0x1A, 0x2B, 0x3C, 0x4D, 0x5E},
            vWritten.getValues().get(0).getUnitData());
        Assert.assertEquals(2561L, vWritten.getValues().get(1).getUnitNumber());
        Assert.assertArrayEquals(new byte[] {0x00, 0x1A, 0x2B, 0x3C, 0x4D, 0x5F},
            vWritten.getValues().get(1).getUnitData());
    }

    @Test
    public void testNothingIsWrittenWhenTheServerGivesNoAddresses() throws Exception {
        GenericChannel vChannel = EasyMock.niceMock(GenericChannel.class);
        S1Protocol vProtocol = EasyMock.niceMock(S1Protocol.class);
        EasyMock.expect(vProtocol.getDeviceId(vChannel)).andReturn(DEVICE_ID);
        vProtocol.writeTAUnit(EasyMock.anyObject(), EasyMock.anyObject());
        EasyMock.expectLastCall().andThrow(new AssertionError("written")).anyTimes();
        ExecutingContext vContext = EasyMock.createMock(ExecutingContext.class);
        EasyMock.expect(vContext.getNewMACAddresses(DEVICE_ID, 1)).andThrow(new MACAddressException(-4, "no range"));
        EasyMock.replay(vChannel, vProtocol, vContext);

        try {
            new S1ServiceLogicUtilsImpl().writeNewMacAddress(vContext, vChannel, vProtocol, 1,
                new TAUnit[] {new TAUnit(0x124AL, null)});
            Assert.fail("no exception");
        } catch (MACAddressException e) {
            Assert.assertEquals(-4, e.getErrorCode());
        }
    }

    /** Diagnostics enabled without an RCA context: collection is reported as not enabled. */
    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void testRCADiagnosticsWithoutRCAContextAreNotEnabled() throws Exception {
        BundleContext vBundleContext = EasyMock.niceMock(BundleContext.class);
        ServiceReference vRCARef = EasyMock.niceMock(ServiceReference.class);
        ServiceReference vEventRef = EasyMock.niceMock(ServiceReference.class);
        EasyMock.expect(vBundleContext.getServiceReference(RCAService.class.getName())).andStubReturn(vRCARef);
        RCAService vRCAService = EasyMock.niceMock(RCAService.class);
        EasyMock.expect(vBundleContext.getService(vRCARef)).andStubReturn(vRCAService);
        EventService vEvents = EasyMock.niceMock(EventService.class);
        Capture<TrackingCollectionStatusEvent> vPosted = Capture.newInstance(CaptureType.ALL);
        vEvents.postEvent(EasyMock.capture(vPosted));
        EasyMock.expectLastCall().anyTimes();
        EasyMock.expect(vBundleContext.getServiceReference(EventService.class.getName())).andStubReturn(vEventRef);
        EasyMock.expect(vBundleContext.getService(vEventRef)).andStubReturn(vEvents);
        Bundle vBundle = EasyMock.niceMock(Bundle.class);
        EasyMock.expect(vBundle.getBundleContext()).andStubReturn(vBundleContext);
        GenericChannel vChannel = EasyMock.niceMock(GenericChannel.class);
        EasyMock.expect(vChannel.getUniqueDeviceId()).andStubReturn(new UniqueDeviceId(DEVICE_ID));
        ExecutingContext vContext = EasyMock.niceMock(ExecutingContext.class);
        EasyMock.expect(vContext.isDiagnosticsEnabled()).andStubReturn(true);
        S1Protocol vProtocol = EasyMock.niceMock(S1Protocol.class);
        EasyMock.replay(vBundleContext, vBundle, vRCAService, vEvents, vChannel, vContext, vProtocol);
        S1ServiceLogicUtils vUtils = (S1ServiceLogicUtils) new BundleClassLoader(S1ServiceLogicUtilsImpl.class, vBundle)
            .loadClass(S1ServiceLogicUtilsImpl.class.getName()).getConstructor().newInstance();

        vUtils.storeRCADiagnostics(vContext, vChannel, vProtocol, true, false);

        Assert.assertEquals("NOT_ENABLED", vPosted.getValues().get(vPosted.getValues().size() - 1).getValueAsString());
    }
}
