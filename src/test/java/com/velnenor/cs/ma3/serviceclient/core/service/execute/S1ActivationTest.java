package com.velnenor.cs.ma3.serviceclient.core.service.execute;

import com.velnenor.cs.osgi.util.FrameworkRunner;
import com.velnenor.swup.communication.manager.EssStandInRule;

import ess.EssServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Guards the activation job: the activation service of the stand-in phone's product runs through ServiceExecutorImpl,
 * BundleLogicExecutor's SECS set-up (the activation dongle of the SECS module, the SECS ticket of the ESS server, a
 * stand-in on a copy of its data folder), the S1 logic of the phone's platform (054, MSM8974AB) and
 * SIMLockServiceLogicUtils: the README's phone, whose SIM lock was tampered (its first 20 bytes 0, as customize leaves
 * them), then holds in its TA the SIM lock that the SECS module signed, which no longer reads as tampered, and the
 * signature.
 */
public class S1ActivationTest {

    private static final String ZEROS = "0000000000000000000000000000000000000000";

    @Rule
    public TemporaryFolder aTmp = new TemporaryFolder();

    @Test
    public void testThePhoneHoldsTheSignedSimLock() throws Exception {
        EssServer vServer = EssStandInRule.startOnCopy(aTmp.getRoot().toPath());
        File vReceived = new File(aTmp.getRoot(), "received");
        File vPhone = aTmp.newFile();
        Files.write(vPhone.toPath(), (new String(Files.readAllBytes(Paths.get("stubs/native/phone.txt")),
            StandardCharsets.UTF_8) + "\nreceived = " + vReceived + "\nta.2.2010 = " + ZEROS + "AB".repeat(430) + "\n")
            .getBytes(StandardCharsets.UTF_8));
        System.setProperty("stubs.phone", vPhone.getPath());
        File vService = aTmp.newFolder("service");
        byte[] vLoader = new byte[5016];
        System.arraycopy(new byte[] {3, 0, 0, 0, 0, 0, 0, 16}, 0, vLoader, 0, 8);
        Files.write(new File(vService, "FILE_1").toPath(), vLoader);
        String vCustomization = "content.dist.server/scheme=http\ncontent.dist.server/host=127.0.0.1\n"
            + "content.dist.server/port=" + vServer.getPort() + "\n";
        try (FrameworkRunner vFramework = new FrameworkRunner(aTmp.newFolder("framework"), vCustomization, 10)) {
            Assert.assertEquals("0", vFramework.run("com.velnenor.cs_ma3_client_sc", PhoneActivation.class,
                vService.getPath()));
        } finally {
            System.clearProperty("stubs.phone");
            vServer.stop();
        }
        List<String> vUnits = Files.readAllLines(new File(vReceived, "TA.txt").toPath());
        Assert.assertTrue(vUnits.toString(), vUnits.stream().anyMatch(pUnit -> pUnit.matches("2 2129 [0-9A-F]{64}")));
        Assert.assertTrue(vUnits.toString(), vUnits.stream().anyMatch(pUnit -> pUnit.startsWith("2 2010 ")
            && pUnit.endsWith("AB".repeat(430)) && !pUnit.startsWith("2 2010 " + ZEROS)));
    }
}
