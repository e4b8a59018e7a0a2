package com.velnenor.cs.ma.fc.domain.filedownload.http.parts;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.generic.filedownload.FileDownloadUtil;
import com.velnenor.cs.generic.filedownload.FilePartInfo;
import com.velnenor.cs.generic.progress.BytesToProgress;
import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.generic.stream.StreamUtils;
import com.velnenor.cs.ma.fc.domain.filedownload.http.DownloadRetryStrategy;
import com.velnenor.cs.ma.fc.domain.filedownload.http.HttpFileDownloaderCallback;
import com.velnenor.cs.ma.fc.domain.filedownload.http.NonVerifiyingDownloadProvider;
import com.velnenor.cs.ma.fc.domain.filedownload.http.VerifiedDownloadProvider;
import com.velnenor.cs.ma.fc.domain.filedownload.http.md5.MD5VerifiedDownloadProvider;
import com.velnenor.cs.ma.fc.domain.internal.FCDomainErrorCodes;
import com.velnenor.swup.network.httpclient.api.CommunicationClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.ConnectionClosedException;
import org.apache.http.Header;
import org.apache.http.HttpHeaders;

/**
 * Downloads a single part of a file over http into a part file,
 * resuming an already partially downloaded part file and verifying the result.
 */
public class FilePartDownloader implements Runnable
{
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /** Regular expression matching the part number placeholder in the part suffix. */
    private static final String REPLACE_TEXT = "\\{partnumber\\}";

    /** The parts suffix that indicates a file to be a part file. */
    private static final String PART_SUFFIX = "_part{partnumber}";

    /**
     * Download retry count. Download file is retried once again when partial download fails. Maximum download retry time
     * is 3.
     */
    private static final int PART_FILE_DWNLD_MAX_NBR_RETRIES = 3;

    private final FilePartInfo aFilePartInfo;

    private final int aPartIndex;

    private final VerifiedDownloadProvider aVerifiedDownloadProvider;

    private final HttpFileDownloaderCallback aHttpFileDownloaderCallback;

    private final DownloadRetryStrategy aDownloadRetryStrategy;

    private final File aRootFile;

    private final BytesToProgress aBytesToProgress;

    /**
     * Set by run(); null until then.
     */
    private File aFilePartFile;

    /**
     * Number of bytes of this part already on disk, including bytes from earlier runs. It is the
     * resume offset for the next request.
     */
    private long aReadPartBytes;

    private String aContentType;

    private CommunicationClient aCommunicationClient;

    /**
     * Constructor.
     *
     * @param pPartIndex The index that this part represents
     * @param pFilePartInfo The part information
     * @param pVerifiedDownloadProvider The provider that verifies the downloaded data
     * @param pRootFile The file containing the joined data of all parts
     * @param pDownloadRetryStrategy Controls the retry handling
     * @param pBytesToProgress Used to report progress
     * @param pHttpFileDownloaderCallback Used to transfer the data and to report read bytes and failures
     * @param pCommunicationClient the client to use for communication
     */
    public FilePartDownloader(final int pPartIndex, final FilePartInfo pFilePartInfo,
            final VerifiedDownloadProvider pVerifiedDownloadProvider, final File pRootFile,
            final DownloadRetryStrategy pDownloadRetryStrategy, final BytesToProgress pBytesToProgress,
            final HttpFileDownloaderCallback pHttpFileDownloaderCallback, CommunicationClient pCommunicationClient)
    {
        aPartIndex = pPartIndex;
        aFilePartInfo = pFilePartInfo;
        aReadPartBytes = 0;
        aVerifiedDownloadProvider = pVerifiedDownloadProvider;
        aRootFile = pRootFile;
        aHttpFileDownloaderCallback = pHttpFileDownloaderCallback;
        aDownloadRetryStrategy = pDownloadRetryStrategy;
        aBytesToProgress = pBytesToProgress;
        aCommunicationClient = pCommunicationClient;
    }

    /**
     * The content-type of the downloaded parts.
     *
     * @return the content type as reported by http, or null when that has not yet been executed
     * or when the partial was taken from disk
     */
    public String getContentType()
    {
        return aContentType;
    }
    
    /**
     * Return the file part.
     *
     * @return Result of file download of <code>File</code> type
     */
    public File getFile()
    {
        return aFilePartFile;
    }

    @Override
    public void run()
    {
        try
        {
            // For root "image.bin" and part index 3 this is "image.bin_part3", placed in the root
            // file's directory.
            final String vFileName = getFileName();
            long vOriginalFilesize = 0;
            aFilePartFile = Paths.get(aRootFile.getParent(), vFileName).toFile();
            // An existing part file is resumed. Its length becomes the offset, and its content is
            // replayed through the verifier so the checksum covers the whole file.
            if (aFilePartFile.exists() && aFilePartFile.isFile())
            {
                vOriginalFilesize = aFilePartFile.length();
                aReadPartBytes = vOriginalFilesize;
                // The callback is told about the existing bytes on every run, but progress only
                // counts them while no errors have been recorded, so retries don't count them
                // twice.
                aHttpFileDownloaderCallback.addReadBytes(aReadPartBytes);
                // bytes to progress are read upfront during init phase
                if (aDownloadRetryStrategy.getTotalNbrErrors() == 0 && aReadPartBytes > 0)
                {
                    aBytesToProgress.workedBytes(aReadPartBytes);
                }
                // Must happen before downloadChunk appends new data, because checksums are order
                // dependent.
                resumeChecksumStream(aVerifiedDownloadProvider, aFilePartFile);
            }
            downloadChunk(vFileName, vOriginalFilesize);
        }
        catch (IOException vIOException)
        {
            // Failures are reported through the callback; run itself does not throw them.
            aHttpFileDownloaderCallback.downloadFailed(vIOException);
        }
        catch (UserCanceledException vUserCancelledException)
        {
            aHttpFileDownloaderCallback.downloadFailed(vUserCancelledException);
        }
    }

    /**
     * Download the given chunk.
     *
     * @param pFileName
     *            The name of the file to save the downloaded data to
     * @param pOriginalFilesize
     *            The size of the existing file when the download starts
     * @throws IOException
     *             When failing to download the remainder of the part
     */
    private void downloadChunk(final String pFileName, final long pOriginalFilesize) throws IOException
    {
        long vStartTime = System.currentTimeMillis();
        int vRetries = 0;
        VerifiedDownloadProvider tmpVerifiedDownloadProvider = null;
        // vRetries is compared before it is incremented, so at most four passes run. A part length
        // of -1, or a length of 0 with nothing read, keeps this condition true, so those cases are
        // bounded only by the retry count.
        while ((aReadPartBytes < aFilePartInfo.getPartLength() || isFileInfoMissing(aFilePartInfo) || isFileSize0(
                aFilePartInfo, aReadPartBytes)) && vRetries++ <= PART_FILE_DWNLD_MAX_NBR_RETRIES)
        {
            aLogger.debug("Starting download of " + pFileName + " starting at " + aReadPartBytes);

            // Updated by the callback during transfer. It is read in finally, so bytes written
            // before a failure still move the resume offset forward.
            final AtomicLong vTransferedBytes = new AtomicLong(0);
            OutputStream vCOS = null;

            // Requests the data from the current offset. Try-with-resources releases the
            // connection even on failure.
            try (HttpDownloadResult vHttpDownloadResult = downloadFromURL(aFilePartInfo.getFileContentUrl(),
                    aReadPartBytes))
            {
                // The verifier is chosen on the first response and reused on later passes, so its
                // checksum state carries over between them.
                tmpVerifiedDownloadProvider = determineVerifier(tmpVerifiedDownloadProvider, vHttpDownloadResult);
                // Appends when bytes are already on disk, otherwise starts a new file. Every byte
                // written to the file also goes through the checksum.
                vCOS =
                        tmpVerifiedDownloadProvider
                        .getChecksumOutputStream(createOutputStream(aReadPartBytes > 0, aFilePartFile));

                final InputStream vIS = vHttpDownloadResult.getInputStream();
                // Only the content type of the latest response is kept.
                aContentType = vHttpDownloadResult.getContentType();

                // transfer the file as a stream
                aHttpFileDownloaderCallback.transfer(vIS, vCOS, vTransferedBytes);
                
            }
            catch (ConnectionClosedException pCce)
            {
                aLogger.warn(FCDomainErrorCodes.EC_B9_010, "Connection closed by server.");
                // vRetries has already been incremented by the loop check, so this is true only on
                // the fourth and last pass.
                if (vRetries > PART_FILE_DWNLD_MAX_NBR_RETRIES)
                {
                    aLogger.info("No more retries left, file: " + pFileName);
                    throw pCce;
                }
                else
                {
                    aLogger.info("Retry " + vRetries + " of " + PART_FILE_DWNLD_MAX_NBR_RETRIES + ", file: "
                            + pFileName);
                }
                // Skips the completion log for this pass; the finally block has already counted
                // the transferred bytes.
                continue;
            }
            catch (URISyntaxException pEx)
            {
                // A malformed URL will not improve on retry, so the download fails immediately.
                aLogger.error(FCDomainErrorCodes.EC_B9_00E, "URI syntax error, won't retry. " + pEx.getMessage(), pEx);
                throw new IOException(pEx);
            }
            finally
            {
                // Runs on success and on every exception. Closing vCOS flushes the written bytes
                // to the part file.
                aReadPartBytes += vTransferedBytes.get();
                if (vCOS != null)
                {
                    vCOS.close();
                }
            }

            final StringBuilder pInfoBuilder = new StringBuilder();
            pInfoBuilder.append("Finished download of " + pFileName + ". ");
            // Speed counts only the bytes downloaded by this run, not the pre-existing part file,
            // measured from the start of the first pass.
            FileDownloadUtil.appendDownloadSpeedInfo(pInfoBuilder, aReadPartBytes - pOriginalFilesize, System.currentTimeMillis()
                    - vStartTime);
            aLogger.info(pInfoBuilder.toString());
        }

        // Null when no pass ran, for example when the part was already complete on disk; the
        // constructor's verifier is then used.
        if (tmpVerifiedDownloadProvider != null)
        {
            verifyPart(tmpVerifiedDownloadProvider);
        }
        else
        {
            verifyPart(aVerifiedDownloadProvider);
        }
    }

    /**
     * Determine which validator to use.
     *
     * @param pCurrentVerifiedDownloadProvider
     *            Possible already created checker (leftover of previous attempts),
     *            may be {@code null}.
     * @param pHttpDownloadResult
     *            To fetch checker from when not initialized, {@link #aVerifiedDownloadProvider} was unable
     *            to create a checker. (typical {@link MD5VerifiedDownloadProvider} which inspects the
     *            headers from the file download)
     *
     * @return Instance of validator to use.
     *
     * @throws IOException
     *             IO failures.
     */
    private VerifiedDownloadProvider determineVerifier(final VerifiedDownloadProvider pCurrentVerifiedDownloadProvider,
            final HttpDownloadResult pHttpDownloadResult) throws IOException
    {
        // Existing info (from earlier attempt), or previously provided is ok!
        if (pCurrentVerifiedDownloadProvider != null)
        {
            // Keeps the verifier from an earlier pass so its accumulated checksum is not lost.
            return pCurrentVerifiedDownloadProvider;
        }
        else if (!(aVerifiedDownloadProvider instanceof NonVerifiyingDownloadProvider))
        {
            // A verifier from the metadata takes priority over the response headers.
            return aVerifiedDownloadProvider;
        }

        // Try to extract more info from the header to determine checker.
        final Header vETag = pHttpDownloadResult.getResponse().getLastHeader(HttpHeaders.ETAG);
        // The ETag is treated as a hex MD5 digest of the part.
        if (vETag != null && vETag.getValue() != null && !"".equals(vETag.getValue()))
        {
            // In order to be able to resume, we need to validate the already downloaded stuff (if any).
            final MD5VerifiedDownloadProvider vNewprovider = new MD5VerifiedDownloadProvider(getDigest(vETag.getValue()));

            if (aFilePartFile.exists() && aFilePartFile.isFile())
            {
                // The new verifier has not yet seen the bytes already on disk, so they are
                // replayed before new data is appended.
                resumeChecksumStream(vNewprovider, aFilePartFile);
            }
            return vNewprovider;
        }

        // We were unable to determine a validator.
        return aVerifiedDownloadProvider;
    }

    /**
     * Convert hex string with (optional) extra quotes to byte[].
     *
     * @param pValue
     *            Input string.
     *
     * @return Converted byte[].
     */
    private static byte[] getDigest(final String pValue)
    {
        // A quoted value loses its first and last character, for example "\"ab12\"" becomes
        // "ab12".
        String vWashed = pValue;
        if (pValue.startsWith("\""))
        {
            vWashed = pValue.substring(1, pValue.length() - 1);
        }
        return ByteUtils.decodeHex(vWashed);
    }

    /**
     * Read the given file into the checksum checking stream to resume checking the checksum.
     *
     * @param pVerifiedDownloadProvider The with to resume the checksum calculations
     * @param pFilePartFile The partial file to read
     * @throws IOException If the source file cannot be read
     */
    private static void resumeChecksumStream(final VerifiedDownloadProvider pVerifiedDownloadProvider,
            final File pFilePartFile) throws IOException
    {
        // Reads the whole file only to feed the checksum; the checksum state stays in the provider
        // after the stream is closed.
        try (InputStream vCIS = pVerifiedDownloadProvider.getChecksumInputStream(pFilePartFile))
        {
            StreamUtils.readToVoid(vCIS, pFilePartFile.length());
        }
    }

    /**
     * Utility method to check if metadata for the file is missing
     * and used for continuing download of files where part length (file size) is unknown.
     *
     * @param pFilePartInfo Meta information of file part
     *
     * @return True, if file info is missing, false otherwise
     */
    private static boolean isFileInfoMissing(final FilePartInfo pFilePartInfo)
    {
        // -1 marks a part whose length is unknown.
        if (pFilePartInfo.getPartLength() == -1)
        {
            return true;
        }

        return false;
    }

    /**
     * Used to keep the file part download when a file with 0 bytes is returned on first download attempt.
     *
     * @param pFilePartInfo Meta information of package
     * @param pReadBytes The no.of bytes read
     * @return True, if the package size and the bytes received during download are 0.
     */
    private static boolean isFileSize0(final FilePartInfo pFilePartInfo, final long pReadBytes)
    {
        // A part whose expected length is 0 counts as not done until at least one byte has been
        // read.
        if (pFilePartInfo.getPartLength() == 0 && pReadBytes == 0)
        {
            return true;
        }

        return false;
    }

    /**
     * Start downloading the data of the given url from the given offset.
     *
     * @param pFileContentUrl
     *            The url to get the data from
     * @param pOffset
     *            The number of bytes already downloaded
     *
     * @return The result of the invocation of the previous parameters, close when done with it.
     *
     * @throws IOException
     *             IO errors occur
     * @throws URISyntaxException
     *             The url was not valid
     */
    public HttpDownloadResult downloadFromURL(final URL pFileContentUrl, final long pOffset)
            throws IOException, URISyntaxException
    {
        // The caller owns the result and must close it to release the connection.
        return HttpProvider.downloadFromURL(aCommunicationClient, pFileContentUrl, pOffset);
    }

    /**
     * Verify that the parts file length matches the expected length and that its checksum
     * (if any) also matches.
     *
     * @param pVerifiedDownloadProvider IN: The provider of the verified download.
     *
     * @throws IOException If the length does not match or if the checksum does not match
     */
    private void verifyPart(final VerifiedDownloadProvider pVerifiedDownloadProvider) throws IOException
    {
        // With an unknown length, the part is accepted without a checksum check.
        if (aFilePartInfo.getPartLength() == -1)
        {
            aLogger.debug("There's no metadata file length to verify against, accepting file");
        }
        else if (aReadPartBytes == aFilePartInfo.getPartLength())
        {
            if (!pVerifiedDownloadProvider.isValid())
            {
                // The part file is deleted, so the next attempt downloads it from the start
                // instead of resuming corrupt data.
                FileDownloadUtil.deleteFile(aFilePartFile);
                throw new IOException("Checksum of the downloaded part file is incorrect: "
                        + aFilePartFile.getName());
            }
        }
        else if (aReadPartBytes > aFilePartInfo.getPartLength())
        {
            final String vErrMsg = "Too much data. Expected: " + aFilePartInfo.getPartLength() + " but got "
                    + aReadPartBytes;
            aLogger.error(FCDomainErrorCodes.EC_B9_005, vErrMsg);

            // Excess data cannot be trimmed, so the part is discarded.
            FileDownloadUtil.deleteFile(aFilePartFile);

            throw new IOException(vErrMsg);
        }
        else
        {
            final String vErrMsg = "Not enough data. Expected: " + aFilePartInfo.getPartLength() + " but got "
                    + aReadPartBytes;
            aLogger.error(FCDomainErrorCodes.EC_B9_006, vErrMsg);

            // A short part is kept on disk, so a later run can resume from its current length.
            throw new IOException(vErrMsg);
        }
    }

    private static OutputStream createOutputStream(final boolean pResume, final File pFile)
            throws IOException
    {
        try
        {
            return FileDownloadUtil.createOutputStream(pResume, pFile);
        }
        catch (IOException vIOException)
        {
            aLogger.error(FCDomainErrorCodes.EC_B9_007, vIOException.getMessage(), vIOException);
            throw vIOException;
        }
    }

    private String getFileName()
    {
        // replaceFirst takes a regular expression, so the braces in REPLACE_TEXT are escaped.
        return aRootFile.getName().concat(PART_SUFFIX).replaceFirst(REPLACE_TEXT, Integer.toString(aPartIndex));
    }
}
