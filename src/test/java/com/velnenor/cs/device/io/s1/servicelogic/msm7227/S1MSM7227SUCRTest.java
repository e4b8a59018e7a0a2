package com.velnenor.cs.device.io.s1.servicelogic.msm7227;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.servicelogic.S1LogicFixture;
import com.velnenor.cs.ma.domain.device.Color;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

import java.util.Arrays;

import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Test;

/**
 * The MSM7227 content refresh keeps the cache when swap is disabled.
 */
public class S1MSM7227SUCRTest {

    @Test
    public void testContentRefreshLeavesTheCacheFilesOut() throws Exception {
        ExecutingContext vContext = S1LogicFixture.context(Color.RED, "35000000000001");
        EasyMock.replay(vContext);
        ExecutingServiceConfig vConfig = S1LogicFixture.config("cAPP_SW", "appsw", "cFSP", "fsp");
        S1LogicFixture vFixture = new S1LogicFixture();

        Assert.assertEquals(ServiceResultType.SUCCESSFUL,
            new S1MSM7227SUCR(S1LogicFixture.protocol(), vFixture.utils()).execute(vContext, vConfig).getResultType());

        Assert.assertEquals(Arrays.asList("appsw:PRESERVECACHE"), vFixture.sentZipFiles().get("appsw"));
        Assert.assertEquals(Arrays.asList("fsp:SIMLOCK"), vFixture.sentZipFiles().get("fsp"));
    }
}
