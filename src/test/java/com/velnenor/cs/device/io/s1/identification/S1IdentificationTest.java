package com.velnenor.cs.device.io.s1.identification;

import com.velnenor.cs.osgi.util.FrameworkRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Guards the detection and identification of a phone: the stand-in phone of the README (stubs/native/phone.txt) on the
 * USB stand-ins is detected by the device management (DeviceManagerController), answers the S1 handshake, and the S1
 * identification reads its identity from the version tags of its boot and from its TA units.
 */
public class S1IdentificationTest {

    @Rule
    public TemporaryFolder aTmp = new TemporaryFolder();

    @Test
    public void testTheAttachedPhoneIsDetectedAndIdentified() throws Exception {
        File vPhone = aTmp.newFile("phone.txt");
        Files.write(vPhone.toPath(), (new String(Files.readAllBytes(Paths.get("stubs/native/phone.txt")),
            StandardCharsets.UTF_8) + "\nreceived = " + aTmp.newFolder("received") + "\n").getBytes(StandardCharsets.UTF_8));
        System.setProperty("stubs.phone", vPhone.getPath());
        try (FrameworkRunner vFramework = new FrameworkRunner(aTmp.newFolder("configuration"), 9)) {
            Map<String, String> vFound = vFramework.run("com.velnenor.cs.device.io.s1", PhoneIdentification.class, null);

            Assert.assertEquals("USB\\VID_0FCE&PID_ADDE\\CB5A1S1P01", vFound.get("UniqueDeviceId"));
            Assert.assertEquals("S1", vFound.get("Protocol"));
            Assert.assertEquals("35000000", vFound.get("TAC"));
            Assert.assertEquals("1289-2874", vFound.get("BootSWId"));
            Assert.assertEquals("R1A005", vFound.get("BootSWVer"));
            Assert.assertEquals("PH-8974", vFound.get("Model"));
            Assert.assertEquals("CB5A1S1P01", vFound.get("MSN"));
            Assert.assertEquals("1276-9999", vFound.get("AppSWId"));
            Assert.assertEquals("23.0.A.2.93", vFound.get("AppSWVer"));
            Assert.assertEquals("2", vFound.get("FDRCount"));
        } finally {
            System.clearProperty("stubs.phone");
        }
    }
}
