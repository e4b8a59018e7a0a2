package com.velnenor.swup.ecs.tracking.impl;

import com.velnenor.swup.ecs.tracking.api.TrackingConfiguration;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Guards the tracking storage (statistics/tracking) as TrackingServiceImpl uses it: stored
 * tracking files are loaded as unsent, oldest first, and a sent file leaves the unsent ones; it is
 * deleted or archived in "sent" as the archivation preference says, and old archives expire.
 */
public class TrackingStorageImplTest {

    @Rule
    public TemporaryFolder aTemp = new TemporaryFolder();

    @Test
    public void testSentTrackingIsDeletedWithDontSave() throws Exception {
        TrackingStorageImpl vStorage = new TrackingStorageImpl(config("dont.save", 60));
        File vFolder = new File(aTemp.getRoot(), "tracking");
        File vOld = write(vFolder, "tracking_0000000001000_000001.xml", "<tracking>1</tracking>");
        File vNew = write(vFolder, "tracking_0000000002000_000002.xml", "<tracking>2</tracking>");
        write(vFolder, "tracking_0000000003000_000003.xml.tmp", "<tracking>half");

        Assert.assertEquals(Arrays.asList(vOld, vNew), vStorage.loadUnsentTrackingFiles());

        vStorage.handleSentTrackingFile(vOld);
        Assert.assertFalse(vOld.exists());
        Assert.assertFalse(new File(new File(vFolder, "sent"), vOld.getName()).exists());
        Assert.assertEquals(Arrays.asList(vNew), vStorage.loadUnsentTrackingFiles());
    }

    @Test
    public void testSentTrackingIsArchivedWithSaveAndOldArchivesExpire() throws Exception {
        TrackingStorageImpl vStorage = new TrackingStorageImpl(config("save", 60));
        File vFolder = new File(aTemp.getRoot(), "tracking");
        File vSent = new File(vFolder, "sent");
        File vExpired = write(vSent, "tracking_0000000000500_000009.xml", "<tracking>0</tracking>");
        Assert.assertTrue(vExpired.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(61)));
        File vTracking = write(vFolder, "tracking_0000000001000_000001.xml", "<tracking>1</tracking>");

        vStorage.handleSentTrackingFile(vTracking);

        File vArchived = new File(vSent, vTracking.getName());
        Assert.assertFalse(vTracking.exists());
        Assert.assertEquals("<tracking>1</tracking>", new String(Files.readAllBytes(vArchived.toPath()),
            StandardCharsets.UTF_8));
        Assert.assertFalse(vExpired.exists());
        Assert.assertTrue(vStorage.loadUnsentTrackingFiles().isEmpty());
    }

    /** The configuration as TrackingServiceImpl.initializeConfig builds it from the preference defaults. */
    private TrackingConfiguration config(String aArchivation, int aStorageDays) {
        return new TrackingConfiguration("tracking-server.example", "/esstracking/", 443, "https", 35000, 10,
            new File(aTemp.getRoot(), "tracking"), aStorageDays, aArchivation, "Client", "1.0");
    }

    private static File write(File aFolder, String aName, String aText) throws Exception {
        Assert.assertTrue(aFolder.isDirectory() || aFolder.mkdirs());
        File vFile = new File(aFolder, aName);
        Files.write(vFile.toPath(), aText.getBytes(StandardCharsets.UTF_8));
        return vFile;
    }
}
