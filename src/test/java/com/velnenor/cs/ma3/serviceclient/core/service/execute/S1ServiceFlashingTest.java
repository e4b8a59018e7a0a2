package com.velnenor.cs.ma3.serviceclient.core.service.execute;

import com.velnenor.cs.ma.domain.ta.TAUnit;
import com.velnenor.cs.ma.domain.ta.TAUtils;
import com.velnenor.cs.osgi.util.FrameworkRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Guards the flashing of a service: a software update service of the stand-in phone's product runs through
 * ServiceExecutorImpl, the S1 logic of the phone's platform (054, MSM8974AB), S1ServiceLogicUtilsImpl, the S1 protocol
 * and the USB channel: the phone receives the loader, the partition image, the application software but its NOERASE
 * files, the factory preloaded files and their TA file, and the flash flag and time in its TA; a phone that answers
 * with an error status fails the service with the result of a device remote error. A customize service, which tampers
 * the phone's SIM lock for its activation, gives the result page the logic's activation flags.
 */
public class S1ServiceFlashingTest {

    @ClassRule
    public static TemporaryFolder aTmp = new TemporaryFolder();

    private static FrameworkRunner aFramework;
    private static File aService;
    private static byte[] aLoader;
    private static byte[] aPartition;
    private static byte[] aSystem;
    private static byte[] aFsp;

    @BeforeClass
    public static void startProgram() throws Exception {
        aService = aTmp.newFolder("service");
        aLoader = sin(1, 5000);
        aPartition = sin(2, 100);
        aSystem = sin(3, 600000);
        aFsp = sin(4, 100);
        Files.write(new File(aService, "FILE_1").toPath(), aLoader);
        zip(new File(aService, "FILE_2"), "update.xml",
            "<UPDATE><SYSTEMPARTITIONIMAGE>partition.sin</SYSTEMPARTITIONIMAGE><NOERASE>userdata.sin</NOERASE></UPDATE>"
                .getBytes(StandardCharsets.UTF_8), "partition.sin", aPartition, "system.sin", aSystem, "userdata.sin",
            sin(5, 100));
        zip(new File(aService, "FILE_3"), "update.xml", "<UPDATE/>".getBytes(StandardCharsets.UTF_8), "fsp.sin", aFsp,
            "cust.ta", TAUtils.formatTaData(TAUtils.MISC_TA_PARTITION,
                Collections.singletonList(new TAUnit(2404, new byte[] {1}))));
        aFramework = new FrameworkRunner(aTmp.newFolder("configuration"), 10);
    }

    @AfterClass
    public static void stopProgram() throws Exception {
        System.clearProperty("stubs.phone");
        aFramework.close();
    }

    @Test
    public void testTheUpdateIsFlashedOntoThePhone() throws Exception {
        File vReceived = phone("");

        Assert.assertEquals("0", aFramework.run("com.velnenor.cs_ma3_client_sc", PhoneFlashing.class, aService.getPath()));
        Assert.assertArrayEquals(aLoader, Files.readAllBytes(new File(vReceived, "001-loader.sin").toPath()));
        Assert.assertArrayEquals(aPartition, Files.readAllBytes(new File(vReceived, "002.sin").toPath()));
        Assert.assertArrayEquals(aSystem, Files.readAllBytes(new File(vReceived, "003.sin").toPath()));
        Assert.assertArrayEquals(aFsp, Files.readAllBytes(new File(vReceived, "004.sin").toPath()));
        Assert.assertFalse(new File(vReceived, "005.sin").exists());
        List<String> vUnits = Files.readAllLines(new File(vReceived, "TA.txt").toPath());
        Assert.assertEquals("2 10100 01", vUnits.get(0));
        Assert.assertTrue(vUnits.toString(), vUnits.contains("2 2404 01"));
        Assert.assertTrue(vUnits.toString(), vUnits.get(vUnits.size() - 2).startsWith("2 10021 "));
        Assert.assertEquals("2 10100 00", vUnits.get(vUnits.size() - 1));
    }

    @Test
    public void testAPhoneRefusingTheLoaderFailsWithADeviceRemoteError() throws Exception {
        File vReceived = phone("error = 5\n");

        Assert.assertEquals("-105", aFramework.run("com.velnenor.cs_ma3_client_sc", PhoneFlashing.class,
            aService.getPath()));
        Assert.assertFalse(vReceived.exists());
    }

    @Test
    public void testCustomizeTellsThatActivationIsNeeded() throws Exception {
        File vCustomize = aTmp.newFolder("customize");
        for (int vI = 1; vI <= 3; vI++) {
            Files.copy(new File(aService, "FILE_" + vI).toPath(), new File(vCustomize, "FILE_" + vI).toPath());
        }
        zip(new File(vCustomize, "FILE_4"), "mscdf.sin", sin(6, 100));
        phone("");

        Assert.assertEquals("0 Optional[true] Optional[false]", aFramework.run("com.velnenor.cs_ma3_client_sc",
            PhoneFlashing.class, vCustomize.getPath() + ",CUSTOMIZE"));
    }

    /**
     * Attaches the README's phone, with the given lines, keeping what it receives in a new folder.
     */
    private static File phone(String pLines) throws Exception {
        File vReceived = new File(aTmp.newFolder(), "received");
        File vPhone = aTmp.newFile();
        Files.write(vPhone.toPath(), (new String(Files.readAllBytes(Paths.get("stubs/native/phone.txt")),
            StandardCharsets.UTF_8) + "\nreceived = " + vReceived + "\n" + pLines).getBytes(StandardCharsets.UTF_8));
        System.setProperty("stubs.phone", vPhone.getPath());
        return vReceived;
    }

    /**
     * A SIN file of version 3: its 16 byte header, then the payload.
     */
    private static byte[] sin(int pFill, int pPayload) {
        byte[] vFile = new byte[16 + pPayload];
        Arrays.fill(vFile, (byte) pFill);
        System.arraycopy(new byte[] {3, 0, 0, 0, 0, 0, 0, 16}, 0, vFile, 0, 8);
        return vFile;
    }

    private static void zip(File pFile, Object... pEntries) throws Exception {
        try (ZipOutputStream vZip = new ZipOutputStream(new FileOutputStream(pFile))) {
            for (int vI = 0; vI < pEntries.length; vI += 2) {
                vZip.putNextEntry(new ZipEntry((String) pEntries[vI]));
                vZip.write((byte[]) pEntries[vI + 1]);
            }
        }
    }
}
