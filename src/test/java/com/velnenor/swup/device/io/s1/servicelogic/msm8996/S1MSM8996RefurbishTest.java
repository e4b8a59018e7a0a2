package com.velnenor.swup.device.io.s1.servicelogic.msm8996;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.servicelogic.S1LogicFixture;
import com.velnenor.cs.ess.shared.updateplatform.AndroidFileKey;
import com.velnenor.cs.ma.domain.device.Color;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

import java.util.Arrays;

import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Test;

/**
 * The MSM8996 refurbish flashes the whole software, the MS CDF and the e-label, keeping only the
 * device's SIM lock, carrier and non-secure ADB reset files (the build properties are sent apart).
 */
public class S1MSM8996RefurbishTest {

    @Test
    public void testRefurbishKeepsOnlyTheLockAndCarrierFiles() throws Exception {
        ExecutingContext vContext = S1LogicFixture.context(Color.RED, "35000000000001");
        EasyMock.replay(vContext);
        ExecutingServiceConfig vConfig = S1LogicFixture.config(AndroidFileKey.APP_SW, "appsw",
            AndroidFileKey.FSP, "fsp", AndroidFileKey.MS_CDF, "mscdf", AndroidFileKey.E_LABEL, "elabel");
        S1LogicFixture vFixture = new S1LogicFixture();

        Assert.assertEquals(ServiceResultType.SUCCESSFUL, new S1MSM8996Refurbish(S1LogicFixture.protocol(),
            vFixture.utils()).execute(vContext, vConfig).getResultType());

        Assert.assertEquals(Arrays.asList("appsw", "fsp", "mscdf", "elabel"),
            Arrays.asList(vFixture.sentZipFiles().keySet().toArray()));
        Assert.assertEquals(Arrays.asList("appsw:SYSTEMPARTITIONIMAGE", "appsw:BOOT", "appsw:BUILDPROPS"),
            vFixture.sentZipFiles().get("appsw"));
        Assert.assertEquals(Arrays.asList("fsp:SIMLOCK", "fsp:CARRIER", "fsp:RESETNONSECUREADB", "fsp:BUILDPROPS"),
            vFixture.sentZipFiles().get("fsp"));
        Assert.assertTrue(vFixture.calls().contains("storeRCADiagnostics"));
    }
}
