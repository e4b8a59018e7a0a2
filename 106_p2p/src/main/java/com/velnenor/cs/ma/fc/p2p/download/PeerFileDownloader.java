/*
 * Fetches one file from another peer over TCP and stores it in the destination file, checking it
 * against the file's known checksum. download() refuses files with no checksum, asks the peer
 * finder for a peer, then calls downloadFromPeer. downloadFromPeer feeds any bytes already on disk
 * through the checksum stream and asks the peer for the rest, starting at that byte offset. It
 * then copies the reply into the destination file and rejects the result if the size or checksum
 * is wrong. getP2PInputStream stores the socket in aSocket and starts the timeout handler, so
 * timedOut() can close the connection and unblock the read.
 */
package com.velnenor.cs.ma.fc.p2p.download;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.filedownload.AbstractFileDownloader;
import com.velnenor.cs.generic.filedownload.DownloadableFileInfo;
import com.velnenor.cs.generic.filedownload.FileDownloadUtil;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.generic.stream.StreamUtils;
import com.velnenor.cs.ma.fc.domain.blob.FileContentId;

import com.velnenor.cs.ma.fc.domain.filedownload.http.VerifiedDownloadProvider;
import com.velnenor.cs.ma.fc.domain.filedownload.http.checksum.ChecksumVerifiedDownloadProvider;
import com.velnenor.cs.ma.fc.domain.filedownload.http.md5.MD5VerifiedDownloadProvider;
import com.velnenor.cs.ma.fc.p2p.fileinfo.FileRequestInfo;
import com.velnenor.cs.ma.fc.p2p.internal.P2PContext;
import com.velnenor.cs.ma.fc.p2p.internal.P2PErrorCodes;
import com.velnenor.cs.ma.fc.p2p.internal.P2PUtility;
import com.velnenor.cs.ma.fc.p2p.message.PropertiesCoder;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;
import java.util.Properties;

import lombok.SneakyThrows;

/**
 * Class that is responsible for retrieving the requested file from a peer.
 *
 */
public class PeerFileDownloader extends AbstractFileDownloader {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final PeerFinder aPeerFinder;
    private final P2PUtility aP2PUtility;
    private final DownloadActivityListener aDownloadListener;
    /**
     * Set by getP2PInputStream and closed by timedOut(); it stays null until the first connection
     * attempt.
     */
    private Socket aSocket;

    /**
     * Constructor.
     *
     * @param context
     *          DTO for use of external resources
     *
     * @param info
     *          DTO for info about downloadable file
     *
     * @param destFile
     *          the destination file to download the file to.
     *
     * @param progressHandler
     *          the progress handler to which to send progress updates.
     *
     * @param p2pUtility
     *          the utility class for parsing data from P2P request files on disk
     */
    public PeerFileDownloader(
        final P2PContext context,
        final DownloadableFileInfo info,
        final File destFile,
        final ProgressMonitor progressHandler,
        final P2PUtility p2pUtility) {

        super(info, destFile, progressHandler, context.getTimeoutHandler(), null);
        aPeerFinder = context.getPeerFinder();
        aDownloadListener = context.getDownloadActivityListener();
        aP2PUtility = p2pUtility;
    }

    @Override
    public void download() throws IOException, UserCanceledException {
        checkCancellation();

        final String fileId = aDownloadInfo.getId();
        // Peer data can only be accepted if it can be verified, so a file without a checksum is
        // reported as not found rather than fetched unverified.
        if (aDownloadInfo.getChecksumType() == DownloadableFileInfo.ChecksumType.CHECKSUM_TYPE_NONE) {
            throw new FileNotFoundException(
                "No checksum available, P2P will not search for the file: " + fileId);
        }

        // A null result means no peer answered for this file id.
        final PeerInfo peerInfo = aPeerFinder.findPeer(fileId);

        if (peerInfo == null) {
            throw new FileNotFoundException("No P2P client has the requested file: " + fileId);
        }

        // The elapsed milliseconds cover only the transfer, not the peer search above.
        long startTime = System.currentTimeMillis();
        downloadFromPeer(peerInfo);

        long downloadTime = System.currentTimeMillis() - startTime;
        String downloadString = createDownloadLogEntry(true, downloadTime, 1,
            peerInfo.getInetSocketAddress().toString());
        aLogger.info(downloadString);
    }

    /**
     * Downloads a file from a set peer.
     *
     * @param peerInfo
     *          The information about the peer to download from
     *
     * @throws IOException
     *           thrown if an IO error occurs.
     */
    @SneakyThrows
    void downloadFromPeer(final PeerInfo peerInfo) throws IOException {
        checkCancellation();

        String fileId = aDownloadInfo.getId();

        // DownloadableFileInfo has no checksum of an uncompressed variant, so only the file as
        // downloaded can be verified.
        if (peerInfo.isUncompressed()) {
            throw new FileNotFoundException(
                "No uncompressed checksum available, P2P will not download the file: " + fileId);
        }

        // Check local file, if there's something fishy going on.
        FileContentId fileContentId = FileContentId.parseFromFileName(aDownloadInfo.getId());
        if (aP2PUtility.hasLocalStorageFile(fileContentId, false)) {
            boolean localVariantIsUncompressed = aP2PUtility.isFileUncompressed(fileContentId);
            // The check above has already rejected uncompressed peers, so a mismatch here means
            // the local partial file is uncompressed while the peer offers the compressed variant.
            if (localVariantIsUncompressed != peerInfo.isUncompressed()) {
                aLogger.info("Cannot resume the download as the peer has a "
                    + (peerInfo.isUncompressed() ? "uncompressed" : "compressed")
                    + " file, and the local file is in: "
                    + (localVariantIsUncompressed ? "uncompressed" : "compressed") + " format."
                    + " Restarting from 0.");
                // Deleting the partial file makes aDestFile.length() zero, so the resume step
                // below is skipped and the request asks for offset 0.
                aDestFile.delete();
            }
        }

        // Use the checksum implementation of the file's checksum type
        VerifiedDownloadProvider downloadProvider;
        // The checksum type picks the verifier; any type other than Adler-32 or MD5 fails here
        // before a connection is made.
        if (aDownloadInfo.getChecksumType() == DownloadableFileInfo.ChecksumType.CHECKSUM_TYPE_ADLER32) {
            downloadProvider = new ChecksumVerifiedDownloadProvider(aDownloadInfo.getAdlerChecksum());
        } else if (aDownloadInfo.getChecksumType() == DownloadableFileInfo.ChecksumType.CHECKSUM_TYPE_MD5) {
            downloadProvider = new MD5VerifiedDownloadProvider(aDownloadInfo.getMD5Checksum().orElse(null));
        } else {
            throw new IllegalStateException("Unrecognized checksum type");
        }

        // Resume a partial download?
        if (aDestFile.length() > 0) {
            // The bytes already on disk are read through the checksum stream so that the final
            // checksum covers the whole file. The read count is set to the same length, so the
            // request offset and the progress start there. For example, 4096 bytes on disk give a
            // request offset of 4096, and progress starts at 4096.
            try (InputStream checksumInputStream
                    = downloadProvider.getChecksumInputStream(aDestFile)) {
                aLogger.debug("Resuming download at: " + aDestFile.length() + " bytes.");
                StreamUtils.readToVoid(checksumInputStream, aDestFile.length());
                setReadBytes(aDestFile.length()); // Done!
                aBytesToProgress.workedBytes(getReadBytes());
            }
        }

        aDownloadListener.startedDownloadingFile();
        try (SocketChannel channel = SocketChannel.open()) {
            try (InputStream checksumInputStream
                    = downloadProvider.getChecksumInputStream(getP2PInputStream(channel, peerInfo.getInetSocketAddress()))) {
                try (OutputStream outputStream =
                        FileDownloadUtil.createOutputStream(true, aDestFile)) {
                    // The request goes out on the same channel whose input stream carries the
                    // reply, so the peer answers on this one connection.
                    try (DataOutputStream dataOutputStream = new DataOutputStream(Channels.newOutputStream(channel))) {
                        FileRequestInfo fileRequestInfo =
                                new FileRequestInfo(fileId, getReadBytes());
                        Properties properties = fileRequestInfo.toProperties();
                        byte[] messageBytes = PropertiesCoder.encodeAsBytes(properties);
                        // The framing is a 4-byte big-endian length followed by the encoded
                        // properties, so a 57-byte message is sent as 00 00 00 39 and then the 57
                        // bytes.
                        dataOutputStream.writeInt(messageBytes.length);
                        dataOutputStream.write(messageBytes);

                        // The size check below compares the read count against the expected size
                        // once this copy returns.
                        transfer(checksumInputStream, outputStream, null);
                    }
                }
            }
        } catch (ConnectException e) {
            // Only a failed connect blacklists the peer; other IO errors during the transfer
            // propagate without blacklisting.
            aLogger.debug("Could not connect to P2P server, blacklisting it");
            aLogger.trace(e);
            aPeerFinder.blacklistPeer(peerInfo.getInetSocketAddress());
            throw e;
        } finally {
            // This runs on success and on failure alike, so the timeout handler is always stopped
            // and the listener always gets the byte count, even when the transfer broke off.
            stopTimeoutable();
            aDownloadListener.finishedDownloadingFile(getTransferredBytes());
        }

        // A short or overlong transfer is discarded entirely rather than kept for a later resume.
        // deleteDestFile only logs if the deletion fails.
        if (aDownloadInfo.getSize() != getReadBytes()) {
            deleteDestFile();
            throw new IOException("Did not get the correct amount of data for file id: "
                    + fileId + " , expected " + aDownloadInfo.getSize()
                    + ", got " + getReadBytes());
        }

        // The checksum can only be judged after the whole stream, including any resumed prefix,
        // has passed through the verifier.
        if (!downloadProvider.isValid()) {
            FileDownloadUtil.deleteFile(aDestFile);
            throw new IOException("The downloaded file was corrupt. Deleting local file: "
                + aDestFile.getPath());
        }
    }

    @Override
    public void timedOut() {
        aLogger.warn(P2PErrorCodes.EC_B2_00A,
                "Timeout called for Blob " + aDownloadInfo.getId());

        // aSocket is still null if the timeout fires before getP2PInputStream has run, and then
        // there is nothing to close.
        if (aSocket != null) {
            try {
                // Closing the socket makes a blocked read or connect on the channel fail with an
                // exception, which ends the transfer.
                aSocket.close();
            } catch (IOException exception) {
                aLogger.warn(P2PErrorCodes.EC_B2_00A,
                        "Failed to close socket: " + exception.getMessage(), exception);
            }
        }
    }

    /**
     * Opens a TCP channel socket to a peer and returns an input stream reading
     * from this connection.
     *
     * @param channel
     *            the channel to connect.
     *
     * @param server
     *            the peer server to connect to.
     *
     * @return an input stream to read the data from.
     *
     * @throws IOException
     *             in case the connection cannot be opened, or the stream cannot
     *             be obtained.
     */
    private InputStream getP2PInputStream(final SocketChannel channel,
        final InetSocketAddress server) throws IOException {

        // This is a per-read timeout in milliseconds: a read that waits 30 seconds without data
        // fails, even if the transfer as a whole is still progressing.
        int timeout = 30000;
        // Blocking mode is needed because the streams from Channels and the socket timeout are
        // used on this channel.
        channel.configureBlocking(true);

        aSocket = channel.socket();
        aSocket.setSoTimeout(timeout);
        // Start the timeout handler
        startTimeoutable();

        channel.connect(server);

        // The buffer wraps the raw channel stream, and the checksum stream then wraps this buffer.
        return new BufferedInputStream(Channels.newInputStream(channel));
    }

    private void deleteDestFile() {
        if (!aDestFile.delete()) {
            aLogger.warn(P2PErrorCodes.EC_B2_006, "Failed to delete invalid destination file: "
                + aDestFile.getPath());
        } else {
            aLogger.debug("Deleted invalid destination file: " + aDestFile.getName());
        }

    }

    @Override
    public String getUsedFileDownloader() {
        // The simple class name identifies this downloader, so renaming the class changes the
        // reported value.
        return this.getClass().getSimpleName();
    }

    @Override
    public String toString() {
        return toString("PeerFileDownloader");
    }
}
