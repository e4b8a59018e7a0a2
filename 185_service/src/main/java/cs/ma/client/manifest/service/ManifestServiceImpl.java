package cs.ma.client.manifest.service;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.generic.filedownload.DownloadableFileInfo;
import com.velnenor.cs.generic.filedownload.DownloadableFileInfo.ChecksumType;
import com.velnenor.cs.generic.filedownload.DownloadableFileInfo.DownloadableFileInfoBuilder;
import com.velnenor.cs.generic.filedownload.FileDownloader;
import com.velnenor.cs.generic.filedownload.FileDownloaderFactory;
import com.velnenor.cs.generic.filedownload.FilePartInfo;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.security.Signature;
import com.velnenor.cs.generic.security.Signature.SignatureAlgorithm;
import com.velnenor.cs.ma.client.api.ManifestService;
import com.velnenor.swup.network.CommunicationClientProvider;
import com.velnenor.swup.network.httpclient.api.CommunicationClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.DateUtils;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

/**
 *
 *         implementation of the ManifestService
 *
 */
class ManifestServiceImpl implements ManifestService {
    /** The local Logger */
    private static final LoggerInterface logger = LoggingHandler.createLogger();

    /**
     * Constructs a new manifest service
     */
    public ManifestServiceImpl() {

    }

    /**
     * Download file
     * 
     * @param fileDownloaderFactory
     *            {@code FileDownloaderFactory} to create file downloaders with
     * @param fileName
     *            Name of the file to be downloaded
     * @param url
     *            URL of file to be downloaded
     * @param unpackedSize
     *            Size of file when unpacked
     * @param storageFolder
     *            File to download to
     * @param md5Sum
     *            MD5 checksum as hex encoded string, or null
     * @param sha256Signature
     *            SHA256 signature of the file, or null
     * @param publicKeyPaths
     *            Paths to the public keys that the SHA256 signature is checked against
     * @param progressMonitor
     *            Progress monitor which will be updated to reflect the downloaders progress
     * @throws IOException
     *             if no downloader could be created or problems occurred when writing the file
     */
    public void downloadFile(final FileDownloaderFactory fileDownloaderFactory,
            final String fileName,
            final URL url,
            final long unpackedSize,
            final File storageFolder,
            final String md5Sum,
            final String sha256Signature,
            final Set<Path> publicKeyPaths,
            final ProgressMonitor progressMonitor) throws IOException {
        DownloadableFileInfo info;
        List<FilePartInfo> infoes = new ArrayList<>();
        // Checksum and signature checking is used when both the checksum and the signature are
        // given; if either is missing the file is downloaded with no checksum at all. Without a
        // public key the signed download is refused by the downloader.
        if (md5Sum != null && sha256Signature != null) {
            // The hex checksum becomes raw bytes, 16 of them for an MD5 given as 32 hex
            // characters.
            byte[] md5SumBytes = ByteUtils.decodeHex(md5Sum);
            // The file is fetched as a single part, so the part's checksum and the whole file's
            // checksum are the same bytes.
            infoes.add(new FilePartInfo(url, unpackedSize, md5SumBytes));
            DownloadableFileInfoBuilder builder = new DownloadableFileInfoBuilder(fileName,
                    infoes,
                    ChecksumType.CHECKSUM_TYPE_MD5);
            builder.md5(md5SumBytes);
            builder.sha256Signature(sha256Signature);
            info = builder.build();
        } else {
            infoes.add(new FilePartInfo(url, unpackedSize));
            DownloadableFileInfoBuilder builder = new DownloadableFileInfoBuilder(fileName,
                    infoes,
                    ChecksumType.CHECKSUM_TYPE_NONE);
            info = builder.build();
        }
        final FileDownloader downloader = fileDownloaderFactory
                .createFileDownloader(CommunicationClientProvider.getInstance().getCommunicationClient(),
                        info, storageFolder, progressMonitor, publicKeyPaths);
        // A null from the factory is turned into an IOException so callers see one failure path.
        if (downloader != null) {
            downloader.download();
        } else {
            final String errorMsg = new StringBuilder("Failed to create FileDownloader for file: ").append(fileName)
                    .append(" from: ").append(url.toString()).append(" (got null)").toString();
            throw new IOException(errorMsg);
        }
    }

    /**
     * Downloads the manifest file
     *
     * @param url {@code URL} to download from
     * @param tmpfile {@code Path} to tmp download file
     * @param lastModifiedDownloadTime If-Modified-Since value (in milliseconds)
     *
     * @return long value of the Last-Modified HTTP-header from the response
     *
     * @throws FileNotFoundException if the manifest could not be found
     * @throws IOException If an IO error occurred
     */
    public long downloadManifestFile(final URL url,
            final Path tmpfile,
            final long lastModifiedDownloadTime) throws FileNotFoundException, IOException {

        HttpGet httpGet = null;
        HttpEntity entity = null;
        HttpResponse httpResponse = null;

        ProxySelector proxySel = null;
        proxySel = ProxySelector.getDefault();
        logger.debug(proxySel.toString());

        // -1 means no usable Last-Modified value: returned on 304, on unexpected status codes, on
        // a bad URL, and on 200 without the header.
        long lastModifiedResult = -1;
        final CommunicationClient client = CommunicationClientProvider.getInstance().getCommunicationClient();

        try {
            URI uri = url.toURI();
            httpGet = new HttpGet(uri);
            // -1 is the marker for no earlier download, so no If-Modified-Since header is sent and
            // the server always answers with the full body.
            if (lastModifiedDownloadTime != -1) {
                httpGet.setHeader(
                        new BasicHeader(HttpHeaders.IF_MODIFIED_SINCE,
                                DateUtils.formatDate(new Date(lastModifiedDownloadTime))));
            }
            logger.debug(String.format("Executing: %s", httpGet.getURI().toString()));
            httpResponse = client.executeUri(httpGet);
            logger.debug(new StringBuilder("Response: ").append(httpResponse.getStatusLine()).toString());
            int statusCode = httpResponse.getStatusLine().getStatusCode();

            // Only a 200 writes the temp file; callers must not read it after a 304 or another
            // status, since it may be stale or absent.
            if (statusCode == HttpURLConnection.HTTP_OK) {
                Header lastModifiedHeader = httpResponse.getFirstHeader(HttpHeaders.LAST_MODIFIED);
                if (lastModifiedHeader != null) {
                    // The header is read before the body is copied, so a parsed time is set even
                    // if the copy then fails with an exception.
                    Date date = DateUtils.parseDate(lastModifiedHeader.getValue());
                    lastModifiedResult = date.getTime();
                }
                entity = httpResponse.getEntity();
                if (entity == null) {
                    throw new IOException("There's no body in the HTTP response");
                }

                try (InputStream inputStream = entity.getContent()) {
                    if (inputStream != null) {
                        // Replaces any earlier temp file, so a second download overwrites the
                        // first instead of failing.
                        Files.copy(inputStream, tmpfile, StandardCopyOption.REPLACE_EXISTING);
                    } else {
                        throw new IOException("Could not get Input stream from HTTP response");
                    }
                }
            } else if (statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                throw new java.io.FileNotFoundException("Manifest could not be found (404)");
            } else if (statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                // Ignore this and continue
            } else {
                logger.debug(
                        String.format("Version check against server returned unexpected status code [%d].",
                                Integer.valueOf(statusCode)));
            }

        } catch (URISyntaxException e) {
            logger.debug("Manifest URL was incorrect: " + url.toString());
            logger.trace(e);
        } finally {
            if (httpGet != null) {
                httpGet.reset();
            }
            if (entity != null) {
                EntityUtils.consumeQuietly(entity);
            }
            if (httpResponse != null) {
                HttpClientUtils.closeQuietly(httpResponse);
            }
        }
        return lastModifiedResult;
    }

    /**
     * Verifies the signature of the manifest file
     *
     * @param manifestFile the manifest file to be verified
     * @param manifestSha256SignatureBase64 the signature
     * @param certificatePaths the paths to the certificates, any of which may verify the signature
     *
     * @throws IOException if the signature could not be verified
     */
    public void verifyManifest(final File manifestFile,
            final String manifestSha256SignatureBase64,
            final Set<Path> certificatePaths) throws IOException {

        String errorMessage = null;
        Optional<Path> tmpFile = Optional.empty();
        try {
            // The signature was made over the manifest without its own signature line, so that
            // line is removed into a temp file before checking.
            tmpFile = Optional.of(removeSignatureLine(manifestFile.toPath()));
            boolean valid = Signature.verify(
                    tmpFile.get(),
                    manifestSha256SignatureBase64,
                        certificatePaths,
                        SignatureAlgorithm.SIGNATURE_ALGORITHM_SHA256);

            if (!valid) {
                errorMessage =
                        new StringBuilder("Could not verify the signature of the manifest: ")
                                .append(manifestFile.getName()).toString();
            }
        } catch (SignatureException | InvalidKeyException | NoSuchProviderException | NoSuchAlgorithmException
                | IOException e) {
            // Crypto and IO failures are collected as a message and rethrown below as one
            // IOException, so callers handle a single exception type.
            errorMessage =
                    new StringBuilder("Error occured when validating signature for the manifest file: ")
                            .append(manifestFile.getName()).append(". Error message: ").append(e.getMessage())
                            .toString();
            logger.trace("Could not verify SHA-256 signature", e);
        } finally {
            // The temp copy is deleted whether or not verification succeeded; if removing the line
            // failed, no temp file exists and nothing is deleted.
            tmpFile.ifPresent(file ->file.toFile().delete());
        }

        if (errorMessage == null) {
            logger.info("The SHA-256 signature was correct...");
        } else {
            throw new IOException(new StringBuilder("Could not verify SHA-256 signature: ")
                .append(errorMessage).toString());
        }
    }

    /**
     * Helper method to remove the manifestSha256Signature line in the manifest file,
     * writing the remaining lines to a new file next to it.
     *
     * @param manifestFile the path to the manifest file
     *
     * @return the path to the new file
     *
     * @throws IOException on file read/write issues.
     */
    @SuppressWarnings("PMD.CloseResource")
    private static Path removeSignatureLine(final Path manifestFile) throws IOException {
        final StringBuilder sb = new StringBuilder();
        final String searchString = "manifestSha256Signature";
        try (Stream<String> original = Files.lines(manifestFile)) {
            // Finds the first line containing the marker; a manifest without it fails here before
            // any file is written.
            final String searchResult = original.filter(x -> x.indexOf(searchString) != -1)
                    .findAny().orElseThrow(() -> new IOException("Could not find manifest signature"));
             try (Stream<String> allExceptSignature = Files.lines(manifestFile)) {
                // Every line containing the whole matched line's text is dropped, so a duplicate
                // signature line is also dropped.
                allExceptSignature.filter((x) -> (x.indexOf(searchResult) == -1))
                        .forEachOrdered(line -> sb.append(line).append("\n"));
             }
        }
        // Removes the trailing newline added after the last line, so a two-line result "a\nb\n" is
        // written as "a\nb".
        if (sb.length() > 0) {
            sb.delete(sb.length() - 1, sb.length());
        }
        // The temp file name is the manifest's full path with "tmp" appended, e.g.
        // "/x/manifest.json" becomes "/x/manifest.jsontmp", in the same folder.
        final File newManifestFile = new File(manifestFile.toFile().getAbsolutePath() + "tmp");
        Files.write(newManifestFile.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
        return newManifestFile.toPath();
    }
}
