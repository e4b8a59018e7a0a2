package com.velnenor.cs.device.io.s1.servicelogic.mt6589;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.s1.servicelogic.S1LogicFixture;
import com.velnenor.cs.ma.domain.device.Color;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

import java.util.Arrays;

import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Test;

/**
 * The MT6589 update leaves the files tagged IGNORE out of a RED device, besides the partition
 * image and the NOERASE and SIM lock files it keeps on every device.
 */
public class S1MT6589SUTest {

    @Test
    public void testRedDevicesGetNoIgnoredFiles() throws Exception {
        S1LogicFixture vRed = update(Color.RED);
        S1LogicFixture vBrown = update(Color.BROWN);

        Assert.assertEquals(Arrays.asList("appsw:SYSTEMPARTITIONIMAGE", "appsw:NOERASE", "appsw:IGNORE"),
            vRed.sentZipFiles().get("appsw"));
        Assert.assertEquals(Arrays.asList("fsp:NOERASE", "fsp:SIMLOCK", "fsp:IGNORE"), vRed.sentZipFiles().get("fsp"));
        Assert.assertEquals(Arrays.asList("appsw:SYSTEMPARTITIONIMAGE", "appsw:NOERASE"),
            vBrown.sentZipFiles().get("appsw"));
        Assert.assertEquals(Arrays.asList("fsp:NOERASE", "fsp:SIMLOCK"), vBrown.sentZipFiles().get("fsp"));
    }

    private static S1LogicFixture update(Color pColour) throws Exception {
        ExecutingContext vContext = S1LogicFixture.context(pColour, "35000000000001");
        EasyMock.replay(vContext);
        S1LogicFixture vFixture = new S1LogicFixture();
        Assert.assertEquals(ServiceResultType.SUCCESSFUL, new S1MT6589SU(S1LogicFixture.protocol(),
            vFixture.utils()).execute(vContext, S1LogicFixture.config("cAPP_SW", "appsw", "cFSP", "fsp"))
            .getResultType());
        return vFixture;
    }
}
