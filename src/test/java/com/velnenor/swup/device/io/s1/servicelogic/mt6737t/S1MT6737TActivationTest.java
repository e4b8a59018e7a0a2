package com.velnenor.swup.device.io.s1.servicelogic.mt6737t;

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
 * The MT6737T activation signs the SIM lock and the remote lock: a refused SIM lock signing is the
 * result of the run, though the remote lock is signed and the session closed after it.
 */
public class S1MT6737TActivationTest {

    @Test
    public void testSimlockSigningFailureAndSuccessGiveTheirResults() throws Exception {
        S1MTKServiceLogicUtils vUtils = EasyMock.niceMock(S1MTKServiceLogicUtils.class);
        vUtils.signSimlock(EasyMock.anyObject(), EasyMock.anyObject(), EasyMock.anyObject(), EasyMock.anyObject(),
            EasyMock.eq("35000000000001"));
        EasyMock.expectLastCall().andThrow(new SignSimlockException(new IllegalStateException("refused"))).once();
        S1Protocol vProtocol = EasyMock.niceMock(S1Protocol.class);
        EasyMock.expect(vProtocol.getCachedVersionResponseBytes(EasyMock.anyObject())).andReturn(new byte[0]).anyTimes();
        IdentificationResult vIdentification = EasyMock.niceMock(IdentificationResult.class);
        EasyMock.expect(vIdentification.getIMEI()).andReturn("35000000000001").anyTimes();
        ExecutingContext vContext = EasyMock.niceMock(ExecutingContext.class);
        EasyMock.expect(vContext.getChannel()).andReturn(EasyMock.niceMock(GenericChannel.class)).anyTimes();
        EasyMock.expect(vContext.getIdentficationResult()).andReturn(vIdentification).anyTimes();
        ExecutingServiceConfig vConfig = EasyMock.niceMock(ExecutingServiceConfig.class);
        EasyMock.replay(vUtils, vProtocol, vIdentification, vContext, vConfig);
        S1MT6737TActivation vLogic = new S1MT6737TActivation(vProtocol, vUtils);

        Assert.assertEquals(ServiceResultType.SECS_SIMLOCK_SIGNING_FAILED,
            vLogic.execute(vContext, vConfig).getResultType());
        Assert.assertEquals(ServiceResultType.SUCCESSFUL, vLogic.execute(vContext, vConfig).getResultType());
    }
}
