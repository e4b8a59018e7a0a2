package com.velnenor.cs.device.io.s1.servicelogic.qc8255;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.domain.device.Color;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.util.Collections;

import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Test;

/**
 * The QC8255 content refresh stores the device's diagnostics before it flashes, as those of a
 * commercial device only when the device is RED.
 */
public class S1QC8255SUCRTest {

    @Test
    public void testDiagnosticsCountAsCommercialForRedDevicesOnly() throws Exception {
        S1ServiceLogicUtils vUtils = EasyMock.niceMock(S1ServiceLogicUtils.class);
        EasyMock.expect(vUtils.getTagValues(EasyMock.anyObject(), EasyMock.anyObject(), EasyMock.anyObject()))
            .andReturn(Collections.<String>emptyList()).anyTimes();
        vUtils.storeMiscTADiagnostics(EasyMock.anyObject(), EasyMock.anyObject(), EasyMock.anyObject(), EasyMock.eq(8),
            EasyMock.eq(true));
        EasyMock.expectLastCall().once();
        vUtils.storeMiscTADiagnostics(EasyMock.anyObject(), EasyMock.anyObject(), EasyMock.anyObject(), EasyMock.eq(8),
            EasyMock.eq(false));
        EasyMock.expectLastCall().once();
        EasyMock.replay(vUtils);
        ExecutingServiceConfig vConfig = EasyMock.niceMock(ExecutingServiceConfig.class);
        EasyMock.replay(vConfig);
        S1QC8255SUCR vLogic = new S1QC8255SUCR(EasyMock.niceMock(S1Protocol.class), vUtils);

        Assert.assertEquals(ServiceResultType.SUCCESSFUL,
            vLogic.execute(newContext(Color.RED), vConfig).getResultType());
        Assert.assertEquals(ServiceResultType.SUCCESSFUL,
            vLogic.execute(newContext(Color.BROWN), vConfig).getResultType());
        EasyMock.verify(vUtils);
    }

    private static ExecutingContext newContext(Color pColor) {
        IdentificationResult vIdentification = EasyMock.niceMock(IdentificationResult.class);
        EasyMock.expect(vIdentification.getColor()).andReturn(pColor).anyTimes();
        ExecutingContext vContext = EasyMock.niceMock(ExecutingContext.class);
        EasyMock.expect(vContext.getChannel()).andReturn(EasyMock.niceMock(GenericChannel.class)).anyTimes();
        EasyMock.expect(vContext.getIdentficationResult()).andReturn(vIdentification).anyTimes();
        // An Emma evolvement run flashes without the downgrade check.
        EasyMock.expect(vContext.isEmmaEvolvement()).andReturn(true).anyTimes();
        EasyMock.replay(vIdentification, vContext);
        return vContext;
    }
}
