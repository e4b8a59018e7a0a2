package com.velnenor.cs.ma3.serviceclient.core.service.execute;

import com.velnenor.cs.osgi.util.FrameworkRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Guards that product services of the stand-in FxTool phone's model run through ServiceExecutorImpl and the
 * logics of its platform (144, SM6375): Write SPC writes the session's SPC to the phone's TA unit 2170 (0x87A), and an
 * upload of RCA data from a phone that has none is a successful service.
 */
public class FxToolProductServiceTest {

    @ClassRule
    public static TemporaryFolder aTmp = new TemporaryFolder();

    private static FrameworkRunner aFramework;

    @BeforeClass
    public static void startProgram() throws Exception {
        aFramework = new FrameworkRunner(aTmp.newFolder("configuration"), 10);
    }

    @AfterClass
    public static void stopProgram() throws Exception {
        System.clearProperty("stubs.phone");
        aFramework.close();
    }

    @Test
    public void testWriteSpcWritesTheSessionsSpc() throws Exception {
        File vReceived = phone();

        Assert.assertEquals("0", aFramework.run("com.velnenor.cs_ma3_client_sc", PhoneProductService.class,
            "WRITE_SPC 43040185"));
        Assert.assertTrue(Files.readAllLines(new File(vReceived, "TA.txt").toPath())
            .contains("2 2170 3433303430313835"));
    }

    @Test
    public void testUploadRcaDataFromAPhoneWithoutItSucceeds() throws Exception {
        phone();

        Assert.assertEquals("0", aFramework.run("com.velnenor.cs_ma3_client_sc", PhoneProductService.class,
            "UPLOAD_RCA_DATA"));
    }

    /**
     * Attaches the FxTool phone of stubs/fxtool, keeping what it receives in a new folder.
     */
    private static File phone() throws Exception {
        File vReceived = new File(aTmp.newFolder(), "received");
        File vPhone = aTmp.newFile();
        Files.write(vPhone.toPath(), (new String(Files.readAllBytes(Paths.get("stubs/fxtool/phone.txt")),
            StandardCharsets.UTF_8) + "\nreceived = " + vReceived + "\n").getBytes(StandardCharsets.UTF_8));
        System.setProperty("stubs.phone", vPhone.getPath());
        return vReceived;
    }
}
