package com.velnenor.swup.device.io.fxtool.servicelogic.sm4350;

import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.generic.protocol.GenericProtocolFactory;
import com.velnenor.cs.device.io.generic.servicelogic.PlatformIdentificationException;
import com.velnenor.cs.device.io.generic.servicelogic.PlatformIdentificator;
import com.velnenor.cs.ma.domain.identifier.IdentifiersAndFlags;
import com.velnenor.cs.ma.domain.ta.TAUnit;
import com.velnenor.cs.osgi.util.BundleClassLoader;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Guards the platform specific identifiers of an FxTool phone of the SM4350 platform, read
 * after its product gave it its platform: the product code in TA, the first rollback counter and
 * whether the boot loader was ever unlocked, with the flag that clears its customization; a phone
 * that gives no rollback counter fails the identification. The identificator is loaded by a
 * bundle-like class loader, so that its protocol lookup finds a mocked BundleContext.
 */
public class FXTSM4350PlatformIdentificatorTest {

    @Test
    public void testTheIdentifiersOfThePlatform() throws Exception {
        IdentifiersAndFlags vRead = identificator(Arrays.asList("3")).getIdentifiersAndFlags(channel());

        Assert.assertEquals("[SonyProductCode=1234-5678, RollbackCounterVbmeta=3, HasEverBeenUnlocked=true]",
            vRead.getIdentifiers().stream().map(pId -> pId.getName() + "=" + pId.getValue()).toList().toString());
        Assert.assertEquals("CLEAR_CUSTOMIZATION", vRead.getFlags().get(0).getName());
    }

    @Test(expected = PlatformIdentificationException.class)
    public void testAPhoneWithoutRollbackCounterFails() throws Exception {
        identificator(Collections.emptyList()).getIdentifiersAndFlags(channel());
    }

    private static FxToolChannel channel() {
        FxToolChannel vChannel = EasyMock.niceMock(FxToolChannel.class);
        EasyMock.expect(vChannel.getSubChannel(FxToolChannel.class)).andReturn(vChannel).anyTimes();
        EasyMock.replay(vChannel);
        return vChannel;
    }

    /**
     * The identificator, over a protocol that answers as a phone with the given rollback counters.
     */
    private static PlatformIdentificator identificator(List<String> pRollbackCounters) throws Exception {
        FxToolProtocol vProtocol = EasyMock.niceMock(FxToolProtocol.class);
        EasyMock.expect(vProtocol.readTaUnit(EasyMock.anyObject(), EasyMock.eq(0x87A)))
            .andReturn(new TAUnit(0x87A, "1234-5678".getBytes(StandardCharsets.UTF_8))).anyTimes();
        EasyMock.expect(vProtocol.getRollbackCounters(EasyMock.anyObject())).andReturn(pRollbackCounters).anyTimes();
        EasyMock.expect(vProtocol.getHasEverBeenUnlocked(EasyMock.anyObject())).andReturn("yes").anyTimes();
        GenericProtocolFactory vFactory = EasyMock.niceMock(GenericProtocolFactory.class);
        EasyMock.expect(vFactory.getNewInstance()).andReturn(vProtocol).anyTimes();
        @SuppressWarnings("unchecked")
        ServiceReference<Object> vReference = EasyMock.niceMock(ServiceReference.class);
        BundleContext vContext = EasyMock.niceMock(BundleContext.class);
        EasyMock.expect(vContext.getServiceReferences(GenericProtocolFactory.class.getName(),
            "(PROTOCOL=PROTOCOL_FXTOOL)")).andReturn(new ServiceReference<?>[] {vReference}).anyTimes();
        EasyMock.expect(vContext.getService(vReference)).andReturn(vFactory).anyTimes();
        Bundle vBundle = EasyMock.niceMock(Bundle.class);
        EasyMock.expect(vBundle.getBundleContext()).andReturn(vContext).anyTimes();
        EasyMock.replay(vProtocol, vFactory, vReference, vContext, vBundle);
        return (PlatformIdentificator) new BundleClassLoader(FXTSM4350PlatformIdentificator.class, vBundle)
            .loadClass(FXTSM4350PlatformIdentificator.class.getName()).getConstructor().newInstance();
    }
}
