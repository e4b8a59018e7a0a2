package com.velnenor.cs.ma.fc.domain.filedownload.http;

import com.sun.net.httpserver.HttpServer;
import com.velnenor.cs.generic.filedownload.FilePartInfo;
import com.velnenor.cs.generic.progress.NullProgressMonitor;
import com.velnenor.cs.ma.download.file.DownloadableEveFileInfo;
import com.velnenor.cs.ma.fc.domain.blob.FileContentId;
import com.velnenor.cs.ma.fc.domain.filedownload.http.checksum.ChecksumHttpFileDownloader;
import com.velnenor.swup.communication.manager.ContentDistCommunicationConfiguration;
import com.velnenor.swup.communication.manager.EssStandInRule;
import com.velnenor.swup.network.httpclient.CommunicationClientFactory;
import com.velnenor.swup.network.httpclient.api.CommunicationClient;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * The checks of a file that is downloaded in chunks over HTTP (ChecksumHttpFileDownloader and its
 * FilePartDownloader): a chunk is taken only if its bytes have the MD5 digest that the server
 * gives as its ETag and its length is the one that the chunk list announced.
 */
public class ChunkCheckTest {

    private static final byte[] FIRST = "the first chunk of a file".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] SECOND = "and its second chunk".getBytes(StandardCharsets.US_ASCII);

    @Rule
    public EssStandInRule aEnvironment = new EssStandInRule();

    private HttpServer aServer;
    private CommunicationClient aClient;

    @Before
    public void startServer() throws Exception {
        aServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/first", FIRST, md5(FIRST));
        serve("/second", SECOND, md5(SECOND));
        serve("/corrupt", "and its sec0nd chunk".getBytes(StandardCharsets.US_ASCII), md5(SECOND));
        aServer.start();
        aClient = CommunicationClientFactory.getInstance().createCommunicationClient(
            new ContentDistCommunicationConfiguration());
    }

    @After
    public void stopServer() {
        aClient.shutdown();
        aServer.stop(0);
    }

    @Test
    public void testAChunkUnlikeItsDigestIsRefused() throws Exception {
        assertRefused("Checksum of the downloaded part file is incorrect", new FilePartInfo(url("/first"),
            FIRST.length), new FilePartInfo(url("/corrupt"), SECOND.length));
    }

    @Test
    public void testAChunkLongerThanAnnouncedIsRefused() throws Exception {
        assertRefused("Too much data", new FilePartInfo(url("/first"), FIRST.length),
            new FilePartInfo(url("/second"), SECOND.length - 1));
    }

    /**
     * Asserts that the download fails for the reason that the check of a chunk gives, and leaves
     * no file.
     */
    private void assertRefused(String pReason, FilePartInfo... pParts) throws Exception {
        try {
            download(pParts);
            Assert.fail("A wrong chunk was taken");
        } catch (IOException pEx) {
            Assert.assertTrue(String.valueOf(pEx.getCause()), pEx.getCause().getMessage().startsWith(pReason));
            Assert.assertFalse(new File(aEnvironment.getRoot(), "FILE_7").exists());
        }
    }

    /**
     * Downloads the chunks as one file without retries, the way the download manager asks for it.
     */
    private File download(FilePartInfo... pParts) throws IOException {
        File vFile = new File(aEnvironment.getRoot(), "FILE_7");
        DownloadableEveFileInfo vInfo = new DownloadableEveFileInfo(new FileContentId(7), Arrays.asList(pParts),
            "1234-0001", "APP_SW", "app_sw.zip", "R1A", FIRST.length + SECOND.length);
        new ChecksumHttpFileDownloader(vInfo, vFile, new NullProgressMonitor(), new DownloadRetryStrategy(0, 0, 0),
            new HttpDownloadStatistics(), 2, Collections.emptySet(), aClient).download();
        return vFile;
    }

    private void serve(String pPath, byte[] pBytes, String pDigest) {
        aServer.createContext(pPath, pExchange -> {
            pExchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            pExchange.getResponseHeaders().set("ETag", "\"" + pDigest + "\"");
            pExchange.sendResponseHeaders(200, pBytes.length);
            try (OutputStream vOut = pExchange.getResponseBody()) {
                vOut.write(pBytes);
            }
        });
    }

    private URL url(String pPath) throws IOException {
        return new URL("http://127.0.0.1:" + aServer.getAddress().getPort() + pPath);
    }

    private static String md5(byte[] pBytes) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(pBytes)));
    }
}
