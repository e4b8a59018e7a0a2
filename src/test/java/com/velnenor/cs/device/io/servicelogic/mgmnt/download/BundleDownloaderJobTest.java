package com.velnenor.cs.device.io.servicelogic.mgmnt.download;

import com.velnenor.swup.ma.client.bundle.repo.RepoBundle;
import com.velnenor.swup.ma.client.bundle.update.jobs.BundleDownloadJob;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.Optional;

import org.easymock.EasyMock;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The service logic and the bundle update downloads copy a bundle larger than one 16 MB transfer whole.
 */
public class BundleDownloaderJobTest {

    private static final long SIZE = 16 * 1024 * 1024 + 4096;

    @Rule
    public TemporaryFolder vTemp = new TemporaryFolder();

    @Test
    public void testABundleOver16MbIsDownloadedWhole() throws Exception {
        File vBundle = vTemp.newFile("big.bundle_1.0.0.jar");
        try (RandomAccessFile vFile = new RandomAccessFile(vBundle, "rw")) {
            vFile.setLength(SIZE);
        }

        BundleDownloaderJob vServiceLogicJob = new BundleDownloaderJob(vBundle.toURI().toURL(), vTemp.newFolder("sl"));
        Assert.assertEquals(SIZE, download(vServiceLogicJob).length());

        RepoBundle vRepoBundle = EasyMock.niceMock(RepoBundle.class);
        EasyMock.expect(vRepoBundle.getArtifactURL()).andStubReturn(vBundle.toURI().toURL());
        EasyMock.expect(vRepoBundle.getMD5Checksum()).andStubReturn(Optional.empty());
        EasyMock.replay(vRepoBundle);
        BundleDownloadJob vUpdateJob = new BundleDownloadJob(null, Collections.emptySet(), vRepoBundle,
            vTemp.newFolder("bundles"));
        Assert.assertEquals(SIZE, download(vUpdateJob).length());
    }

    private static File download(Job pJob) throws InterruptedException {
        pJob.schedule();
        pJob.join();
        return pJob instanceof BundleDownloaderJob ? ((BundleDownloaderJob) pJob).getDestination()
            : ((BundleDownloadJob) pJob).getDestination();
    }
}
