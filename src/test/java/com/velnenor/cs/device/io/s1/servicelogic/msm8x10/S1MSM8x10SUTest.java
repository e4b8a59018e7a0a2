package com.velnenor.cs.device.io.s1.servicelogic.msm8x10;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.s1.servicelogic.S1LogicFixture;
import com.velnenor.cs.ma.domain.device.Color;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.ServiceRuntimeException;

import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Test;

/**
 * The MSM8x10 update fails when the partition image cannot be sent.
 */
public class S1MSM8x10SUTest {

    @Test
    public void testFailedPartitionImageSendFailsService() throws Exception {
        ExecutingContext vContext = S1LogicFixture.context(Color.RED, "35000000000001");
        EasyMock.replay(vContext);
        S1LogicFixture vFixture = new S1LogicFixture();
        vFixture.failOnce("sendPartitionImage", new ServiceRuntimeException("send failed"));

        Assert.assertEquals(ServiceResultType.SERVICE_FAILED, new S1MSM8x10SU(S1LogicFixture.protocol(),
            vFixture.utils()).execute(vContext, S1LogicFixture.config("cAPP_SW", "appsw", "cFSP", "fsp"))
            .getResultType());
    }
}
