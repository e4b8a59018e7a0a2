package com.velnenor.cs.device.io.s1.servicelogic.msm8936;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignRemoteLockException;
import com.velnenor.cs.device.io.s1.servicelogic.S1LogicFixture;
import com.velnenor.cs.ma.domain.device.Color;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

import java.util.Arrays;

import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * The MSM8936 update keeps the device's NOERASE files where the content erase update flashes
 * them, and the theft protection unlock only signs the remote lock.
 */
public class S1MSM8936LogicsTest {

    private ExecutingContext aContext;

    private ExecutingServiceConfig aConfig;

    @Before
    public void setUp() {
        aContext = S1LogicFixture.context(Color.RED, "35000000000001");
        EasyMock.replay(aContext);
        aConfig = S1LogicFixture.config("cAPP_SW", "appsw", "cFSP", "fsp");
    }

    @Test
    public void testContentEraseUpdateFlashesTheNoEraseFiles() throws Exception {
        S1LogicFixture vUpdate = new S1LogicFixture();
        S1LogicFixture vContentErase = new S1LogicFixture();

        Assert.assertEquals(ServiceResultType.SUCCESSFUL,
            new S1MSM8936SU(S1LogicFixture.protocol(), vUpdate.utils()).execute(aContext, aConfig).getResultType());
        Assert.assertEquals(ServiceResultType.SUCCESSFUL, new S1MSM8936SUCE(S1LogicFixture.protocol(),
            vContentErase.utils()).execute(aContext, aConfig).getResultType());

        Assert.assertEquals(Arrays.asList("appsw:SYSTEMPARTITIONIMAGE", "appsw:BOOT", "appsw:NOERASE"),
            vUpdate.sentZipFiles().get("appsw"));
        Assert.assertEquals(Arrays.asList("fsp:NOERASE", "fsp:SIMLOCK", "fsp:B2B"),
            vUpdate.sentZipFiles().get("fsp"));
        Assert.assertEquals(Arrays.asList("appsw:SYSTEMPARTITIONIMAGE", "appsw:BOOT"),
            vContentErase.sentZipFiles().get("appsw"));
        Assert.assertEquals(Arrays.asList("fsp:SIMLOCK", "fsp:B2B"), vContentErase.sentZipFiles().get("fsp"));
    }

    @Test
    public void testTheftProtectionUnlockOnlySignsTheRemoteLock() throws Exception {
        S1LogicFixture vFixture = new S1LogicFixture();
        vFixture.failOnce("signRemoteLock", new SignRemoteLockException(new IllegalStateException("refused")));
        S1MSM8936TPU vLogic = new S1MSM8936TPU(S1LogicFixture.protocol(), vFixture.utils());

        Assert.assertEquals(ServiceResultType.SECS_REMOTE_LOCK_SIGNING_FAILED,
            vLogic.execute(aContext, aConfig).getResultType());
        Assert.assertFalse(vFixture.calls().contains("closeS1"));
        Assert.assertEquals(ServiceResultType.SUCCESSFUL, vLogic.execute(aContext, aConfig).getResultType());

        Assert.assertTrue(vFixture.calls().contains("closeS1"));
        Assert.assertEquals(Arrays.asList(true, "35000000000001"),
            Arrays.asList(vFixture.arguments("signRemoteLock")).subList(4, 6));
        Assert.assertTrue(vFixture.sentZipFiles().isEmpty());
        Assert.assertFalse(vFixture.calls().contains("setFlashInProgress"));
    }
}
