package com.velnenor.cs.device.io.s1.servicelogic.msm8x26ff;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.servicelogic.S1LogicFixture;
import com.velnenor.cs.ma.domain.device.Color;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Test;

/**
 * The MSM8x26FF refurbish sends the e-label to RED devices only, and configures the loader of a
 * BROWN device as such.
 */
public class S1MSM8x26FFRefurbishTest {

    @Test
    public void testELabelGoesToRedDevicesOnly() throws Exception {
        ExecutingServiceConfig vConfig = S1LogicFixture.config("cAPP_SW", "appsw", "cFSP", "fsp",
            "cMS_CDF", "mscdf", "cE_LABEL", "elabel");
        S1LogicFixture vRed = refurbish(Color.RED, vConfig);
        S1LogicFixture vBrown = refurbish(Color.BROWN, vConfig);

        Assert.assertTrue(vRed.sentZipFiles().containsKey("elabel"));
        Assert.assertEquals(false, vRed.arguments("configureLoader")[3]);
        Assert.assertFalse(vBrown.sentZipFiles().containsKey("elabel"));
        Assert.assertTrue(vBrown.sentZipFiles().containsKey("mscdf"));
        Assert.assertEquals(true, vBrown.arguments("configureLoader")[3]);
    }

    private static S1LogicFixture refurbish(Color pColour, ExecutingServiceConfig pConfig) throws Exception {
        ExecutingContext vContext = S1LogicFixture.context(pColour, "35000000000001");
        EasyMock.replay(vContext);
        S1LogicFixture vFixture = new S1LogicFixture();
        Assert.assertEquals(ServiceResultType.SUCCESSFUL, new S1MSM8x26FFRefurbish(S1LogicFixture.protocol(),
            vFixture.utils()).execute(vContext, pConfig).getResultType());
        return vFixture;
    }
}
