package com.velnenor.cs.ma.fc.domain.filedownload.http.md5;

import com.velnenor.cs.generic.filedownload.DownloadableFileInfo;
import com.velnenor.cs.generic.filedownload.FilePartInfo;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.ma.fc.domain.filedownload.http.AbstractHttpFileDownloader;
import com.velnenor.cs.ma.fc.domain.filedownload.http.DownloadRetryStrategy;
import com.velnenor.cs.ma.fc.domain.filedownload.http.HttpDownloadStatistics;
import com.velnenor.cs.ma.fc.domain.filedownload.http.NonVerifiyingDownloadProvider;
import com.velnenor.cs.ma.fc.domain.filedownload.http.VerifiedDownloadProvider;
import com.velnenor.swup.network.httpclient.api.CommunicationClient;

import java.io.File;
import java.nio.file.Path;
import java.util.Optional;
import java.util.Set;

/**
 * Downloads a file using a MD5 checksums to verify the downloaded file.
 */
public class MD5HttpFileDownloader extends AbstractHttpFileDownloader
{
    /**
     * Prepare for downloading a file using a MD5 checksum to verify
     * the downloaded file.
     *
     *
     * @param pDownloadInfo The informational part
     * @param pDestFile Where to store downloaded file
     * @param pProgressMonitor To report progress
     * @param pRetryStrategy For deciding if a failed download should be retried
     * @param pDownloadStats Where to store download statistics
     * @param pDownloadWorkers Max number of download worker threads
     * @param pPublicKeyPaths A list of possible certificates (as Path) used to verify the downloaded file, or null to disable validation <br>
     * If the file is not signed, the file is accepted without any verification.
     * @param pCommunicationClient The client to use for communication
     */
    public MD5HttpFileDownloader(final DownloadableFileInfo pDownloadInfo, final File pDestFile, final ProgressMonitor pProgressMonitor,
            final DownloadRetryStrategy pRetryStrategy, final HttpDownloadStatistics pDownloadStats, final int pDownloadWorkers,
            final Set<Path> pPublicKeyPaths, CommunicationClient pCommunicationClient)
    {
        // The fourth superclass argument is always null for this downloader; all other arguments
        // are passed through unchanged.
        super(pDownloadInfo, pDestFile, pProgressMonitor, null, pRetryStrategy, pDownloadStats, pDownloadWorkers, pPublicKeyPaths, pCommunicationClient);
    }

    /**
     * An empty Optional means the part has no MD5 value; the part is still downloaded, but nothing
     * is verified.
     */
    @Override
    protected VerifiedDownloadProvider createVerifiedDownloadProvider(final FilePartInfo pFilePartInfo)
    {
        Optional<byte[]> vMd5Value = pFilePartInfo.getMD5Value();
        if (vMd5Value.isPresent())
        {
            return new MD5VerifiedDownloadProvider(vMd5Value.get());
        }
        return new NonVerifiyingDownloadProvider();
    }

    /**
     * The same rule applies to the whole file. The debug line is written only when an MD5 checksum
     * will actually be checked.
     */
    @Override
    protected VerifiedDownloadProvider createVerifiedDownloadProvider(final DownloadableFileInfo pDownloadableFileInfo)
    {
        Optional<byte[]> vMd5Checksum = pDownloadableFileInfo.getMD5Checksum();
        if (vMd5Checksum.isPresent())
        {
            aLogger.debug("The download of: " + pDownloadableFileInfo.getId() + " is verified using a MD5 checksum.");
            return new MD5VerifiedDownloadProvider(vMd5Checksum.get());
        }
        return new NonVerifiyingDownloadProvider();
    }

    /**
     * Uses the runtime class, so a subclass reports its own simple name rather than this one.
     */
    public String getUsedFileDownloader()
    {
        return this.getClass().getSimpleName();
    }
}
