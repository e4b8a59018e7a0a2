package com.velnenor.cs.device.io.s1.servicelogic.mt6582;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignSimlockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1MTKServiceLogicUtils;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Test;

/**
 * A service logic runs as the core's service executor calls it: execute turns the run into the
 * result of the service, and tracking is stored only after a successful run.
 */
public class S1MT6582ActivationTest {

    @Test
    public void testSigningFailureAndSuccessGiveTheirResults() throws Exception {
        S1MTKServiceLogicUtils vUtils = EasyMock.niceMock(S1MTKServiceLogicUtils.class);
        vUtils.signSimlock(EasyMock.anyObject(), EasyMock.anyObject(), EasyMock.anyObject(), EasyMock.anyObject(),
            EasyMock.eq("35000000000001"));
        EasyMock.expectLastCall().andThrow(new SignSimlockException(new IllegalStateException("refused"))).once();
        vUtils.storeTrackingAfter(EasyMock.anyObject(), EasyMock.anyObject(), EasyMock.anyObject());
        EasyMock.expectLastCall().once();
        EasyMock.replay(vUtils);
        IdentificationResult vIdentification = EasyMock.niceMock(IdentificationResult.class);
        EasyMock.expect(vIdentification.getIMEI()).andReturn("35000000000001").anyTimes();
        ExecutingContext vContext = EasyMock.niceMock(ExecutingContext.class);
        EasyMock.expect(vContext.getChannel()).andReturn(EasyMock.niceMock(GenericChannel.class)).anyTimes();
        EasyMock.expect(vContext.getIdentficationResult()).andReturn(vIdentification).anyTimes();
        EasyMock.replay(vIdentification, vContext);
        ExecutingServiceConfig vConfig = EasyMock.niceMock(ExecutingServiceConfig.class);
        EasyMock.replay(vConfig);
        S1MT6582Activation vLogic = new S1MT6582Activation(EasyMock.niceMock(S1Protocol.class), vUtils);

        Assert.assertEquals(ServiceResultType.SECS_SIMLOCK_SIGNING_FAILED,
            vLogic.execute(vContext, vConfig).getResultType());
        Assert.assertEquals(ServiceResultType.SUCCESSFUL, vLogic.execute(vContext, vConfig).getResultType());
        EasyMock.verify(vUtils);
    }
}
