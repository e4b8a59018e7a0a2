package com.velnenor.swup.device.io.s1.servicelogic.mt6795;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1MTKServiceLogicUtils;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Test;

/**
 * The MT6795 service logics on the MT6755 base: the customization resets the startup reason when
 * it finalizes the flash, the software update leaves it.
 */
public class S1MT6795ServiceLogicTest {

    @Test
    public void testOnlyTheCustomizationResetsTheStartupReason() throws Exception {
        S1MTKServiceLogicUtils vUtils = EasyMock.niceMock(S1MTKServiceLogicUtils.class);
        EasyMock.expect(vUtils.getTagValues(EasyMock.anyObject(), EasyMock.anyObject(), EasyMock.anyString()))
            .andAnswer(() -> new ArrayList<String>()).anyTimes();
        EasyMock.expect(vUtils.getTagValues(EasyMock.anyObject(), EasyMock.anyObject(), EasyMock.anyString(),
            EasyMock.anyString())).andAnswer(() -> new ArrayList<String>()).anyTimes();
        EasyMock.expect(vUtils.getCustomizeResult(false, false))
            .andReturn(new ServiceResult(ServiceResultType.SUCCESSFUL)).anyTimes();
        AtomicInteger vResets = new AtomicInteger();
        vUtils.resetStartupReason(EasyMock.anyObject(), EasyMock.anyObject());
        EasyMock.expectLastCall().andAnswer(() -> vResets.incrementAndGet()).anyTimes();
        S1Protocol vProtocol = EasyMock.niceMock(S1Protocol.class);
        EasyMock.expect(vProtocol.getCachedVersionResponseBytes(EasyMock.anyObject())).andReturn(new byte[0]).anyTimes();
        IdentificationResult vIdentification = EasyMock.niceMock(IdentificationResult.class);
        EasyMock.expect(vIdentification.getIdentifier("SIMLockReusable")).andReturn("false").anyTimes();
        ExecutingContext vContext = EasyMock.niceMock(ExecutingContext.class);
        EasyMock.expect(vContext.getChannel()).andReturn(EasyMock.niceMock(GenericChannel.class)).anyTimes();
        EasyMock.expect(vContext.getIdentficationResult()).andReturn(vIdentification).anyTimes();
        ExecutingServiceConfig vConfig = EasyMock.niceMock(ExecutingServiceConfig.class);
        EasyMock.replay(vUtils, vProtocol, vIdentification, vContext, vConfig);

        Assert.assertEquals(ServiceResultType.SUCCESSFUL,
            new S1MT6795SU(vProtocol, vUtils).execute(vContext, vConfig).getResultType());
        Assert.assertEquals(0, vResets.get());
        Assert.assertEquals(ServiceResultType.SUCCESSFUL,
            new S1MT6795Cust(vProtocol, vUtils).execute(vContext, vConfig).getResultType());
        Assert.assertEquals(1, vResets.get());
    }
}
