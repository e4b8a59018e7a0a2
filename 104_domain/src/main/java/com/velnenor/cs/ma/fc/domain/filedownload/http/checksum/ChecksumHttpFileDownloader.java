package com.velnenor.cs.ma.fc.domain.filedownload.http.checksum;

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
import java.util.Set;

/**
 * A HttpFileDownloader that uses a adler checksums, see {@link java.util.zip.Adler32}.
 */
public class ChecksumHttpFileDownloader extends AbstractHttpFileDownloader
{
    /**
     * Prepare for downloading a file using an adler checksum to verify
     * the downloaded file.
     *
     * @param pDownloadInfo The informational part
     * @param pDestFile Where to store downloaded file
     * @param pProgressMonitor To report progress
     * @param pRetryStrategy For deciding if a failed download should be retried
     * @param pDownloadStats Where to store download statistics
     * @param pDownloadWorkers Max number of download worker threads
     * @param pPublicKeyPaths A list of possible certificates (as Path) used to verify the downloaded file,
     *     or null to disable validation <br>
     *     If the file is not signed, the file is accepted without any verification.
     * @param pCommunicationClient The client to use for communication
     */
    public ChecksumHttpFileDownloader(final DownloadableFileInfo pDownloadInfo, final File pDestFile,
            final ProgressMonitor pProgressMonitor, final DownloadRetryStrategy pRetryStrategy,
            final HttpDownloadStatistics pDownloadStats, final int pDownloadWorkers,
            final Set<Path> pPublicKeyPaths, CommunicationClient pCommunicationClient)
    {
        // The fourth superclass argument is always null for this downloader; all other arguments
        // are passed through unchanged.
        super(pDownloadInfo, pDestFile, pProgressMonitor, null, pRetryStrategy, pDownloadStats, pDownloadWorkers,
                pPublicKeyPaths, pCommunicationClient);
    }

    /**
     * A part checksum of -1 means the part has no Adler checksum; the part is still downloaded,
     * but nothing is verified.
     */
    @Override
    protected VerifiedDownloadProvider createVerifiedDownloadProvider(final FilePartInfo pFilePartInfo)
    {
        if (pFilePartInfo.getChecksumValue() == -1)
        {
            return new NonVerifiyingDownloadProvider();
        }
        return new ChecksumVerifiedDownloadProvider(pFilePartInfo.getChecksumValue());
    }

    /**
     * The same -1 rule applies to the whole file. The debug line is written only when a checksum
     * will actually be checked.
     */
    @Override
    protected VerifiedDownloadProvider createVerifiedDownloadProvider(final DownloadableFileInfo pDownloadableFileInfo)
    {
        if (pDownloadableFileInfo.getAdlerChecksum() == -1)
        {
            return new NonVerifiyingDownloadProvider();
        }
        aLogger.debug("The download of: " + pDownloadableFileInfo.getId() + " is verified using an Adler checksum.");
        return new ChecksumVerifiedDownloadProvider(pDownloadableFileInfo.getAdlerChecksum());
    }

    /**
     * Uses the runtime class, so a subclass reports its own simple name rather than this one.
     */
    public String getUsedFileDownloader()
    {
        return this.getClass().getSimpleName();
    }
}
