package com.velnenor.cs.ma.download.file;

import com.velnenor.cs.generic.filedownload.DownloadableFileInfo;
import com.velnenor.cs.generic.filedownload.FileDownloader;
import com.velnenor.cs.generic.progress.NullProgressMonitor;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.ma.fc.domain.blob.FileContentId;
import com.velnenor.cs.ma.localstorage.gson.LocalServiceStorageImpl;
import com.velnenor.cs.ma.localstorage.service.FileStorage;
import com.velnenor.swup.communication.manager.EssStandInRule;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;

/**
 * A file download that the user cancels after part of the file was written leaves no file info in
 * the local storage: only a file downloaded whole counts as stored.
 */
public class FileDownloadManagerTest {

    /** Gives the services that the manager looks up through its bundle. */
    @Rule
    public EssStandInRule aStandIn = new EssStandInRule();

    @Test
    public void testADownloadCanceledAfterPartOfTheFileIsNotStored() throws Exception {
        File vFolder = aStandIn.newFolder("localstorage");
        FileStorage vStorage = new LocalServiceStorageImpl(new File(vFolder, "services.json"), vFolder)
            .getLocalFileStorage();
        FileContentId vId = new FileContentId(12800002L);
        FileDownloadManager vManager = new FileDownloadManager(
            (pClient, pInfo, pDestFile, pProgress, pPaths) -> new CanceledDownloader(pInfo, pDestFile), vStorage);

        try {
            vManager.downloadFilesAndWait(Collections.singletonList(new DownloadableEveFileInfo(vId,
                Collections.emptyList(), "1280-0002", "APP_SW", "app_sw.zip", "R2A", 670)),
                new NullProgressMonitor(), null);
            Assert.fail("A canceled download was reported as done");
        } catch (UserCanceledException pEx) {
            // the user's cancel, as the download services dialog gets it
        }
        Assert.assertNull(vStorage.getFileInfo(vId));
    }

    /**
     * Writes the first 512 bytes of its file, then finds the download canceled by the user.
     */
    private static class CanceledDownloader implements FileDownloader {

        private final DownloadableFileInfo aInfo;
        private final File aDestFile;

        CanceledDownloader(DownloadableFileInfo pInfo, File pDestFile) {
            aInfo = pInfo;
            aDestFile = pDestFile;
        }

        @Override
        public void download() throws IOException {
            Files.write(aDestFile.toPath(), new byte[512]);
            throw new UserCanceledException("File download using HTTP was canceled by the end-user");
        }

        @Override
        public DownloadableFileInfo getDownloadableInfo() {
            return aInfo;
        }

        @Override
        public File getDestinationFile() {
            return aDestFile;
        }

        @Override
        public void addProgressMonitor(ProgressMonitor pProgressMonitor) {
        }

        @Override
        public String getUsedFileDownloader() {
            return "HTTP";
        }
    }
}
