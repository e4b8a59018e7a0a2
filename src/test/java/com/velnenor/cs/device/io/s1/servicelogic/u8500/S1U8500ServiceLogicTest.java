package com.velnenor.cs.device.io.s1.servicelogic.u8500;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.sw.ServiceFile;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.util.Arrays;

import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Test;

/**
 * The U8500 service logics on their platform base: the service config decides if header and
 * payload are sent apart, and the content refresh keeps the device's SIM lock.
 */
public class S1U8500ServiceLogicTest {

    private static final String SEPARATE_HEADER_AND_PAYLOAD_FLAG = "cSEPARATE_HEADER_AND_PAYLOAD";

    @Test
    public void testHeaderAndPayloadAreSentApartOnlyWhenTheConfigSaysSo() {
        S1Protocol vProtocol = EasyMock.niceMock(S1Protocol.class);
        vProtocol.setSeparateHeaderAndPayload(true);
        EasyMock.expectLastCall().once();
        vProtocol.setSeparateHeaderAndPayload(false);
        EasyMock.expectLastCall().once();
        EasyMock.replay(vProtocol);
        ExecutingContext vContext = newContext();
        ExecutingServiceConfig vSeparated = EasyMock.niceMock(ExecutingServiceConfig.class);
        EasyMock.expect(vSeparated.getAttribute(Boolean.class, SEPARATE_HEADER_AND_PAYLOAD_FLAG)).andReturn(Boolean.TRUE);
        ExecutingServiceConfig vWithoutFlag = EasyMock.niceMock(ExecutingServiceConfig.class);
        EasyMock.replay(vSeparated, vWithoutFlag);
        S1U8500MSCL vLogic = new S1U8500MSCL(vProtocol, EasyMock.niceMock(S1ServiceLogicUtils.class));

        Assert.assertEquals(ServiceResultType.SUCCESSFUL, vLogic.execute(vContext, vSeparated).getResultType());
        Assert.assertEquals(ServiceResultType.SUCCESSFUL, vLogic.execute(vContext, vWithoutFlag).getResultType());
        EasyMock.verify(vProtocol);
    }

    @Test
    public void testContentRefreshSendsAllButThePartitionImageAndTheSimLockAndStoresTracking() throws Exception {
        ServiceFile vAppSw = EasyMock.niceMock(ServiceFile.class);
        ServiceFile vFsp = EasyMock.niceMock(ServiceFile.class);
        ExecutingServiceConfig vConfig = EasyMock.niceMock(ExecutingServiceConfig.class);
        EasyMock.expect(vConfig.getAttribute(ServiceFile.class, "cAPP_SW")).andReturn(vAppSw).anyTimes();
        EasyMock.expect(vConfig.getAttribute(ServiceFile.class, "cFSP")).andReturn(vFsp).anyTimes();
        ExecutingContext vContext = newContext();
        S1ServiceLogicUtils vUtils = EasyMock.niceMock(S1ServiceLogicUtils.class);
        EasyMock.expect(vUtils.sendPartitionImage(EasyMock.anyObject(), EasyMock.same(vConfig), EasyMock.anyObject(),
            EasyMock.same(vAppSw), EasyMock.eq("SYSTEMPARTITIONIMAGE"))).andReturn("system.sin");
        EasyMock.expect(vUtils.getTagValues(EasyMock.same(vConfig), EasyMock.same(vFsp), EasyMock.eq("SIMLOCK")))
            .andReturn(Arrays.asList("simlock.ta"));
        vUtils.sendZipFile(EasyMock.anyObject(), EasyMock.same(vConfig), EasyMock.anyObject(), EasyMock.same(vAppSw),
            EasyMock.aryEq(new String[] {"system.sin"}));
        EasyMock.expectLastCall().once();
        vUtils.sendZipFile(EasyMock.anyObject(), EasyMock.same(vConfig), EasyMock.anyObject(), EasyMock.same(vFsp),
            EasyMock.aryEq(new String[] {"simlock.ta"}));
        EasyMock.expectLastCall().once();
        vUtils.storeTrackingAfter(vContext, vAppSw, vFsp);
        EasyMock.expectLastCall().once();
        EasyMock.replay(vAppSw, vFsp, vConfig, vUtils);

        Assert.assertEquals(ServiceResultType.SUCCESSFUL, new S1U8500SUCR(EasyMock.niceMock(S1Protocol.class), vUtils)
            .execute(vContext, vConfig).getResultType());
        EasyMock.verify(vUtils);
    }

    private static ExecutingContext newContext() {
        ExecutingContext vContext = EasyMock.niceMock(ExecutingContext.class);
        EasyMock.expect(vContext.getChannel()).andReturn(EasyMock.niceMock(GenericChannel.class)).anyTimes();
        IdentificationResult vIdentification = EasyMock.niceMock(IdentificationResult.class);
        EasyMock.expect(vContext.getIdentficationResult()).andReturn(vIdentification).anyTimes();
        EasyMock.replay(vContext, vIdentification);
        return vContext;
    }
}
