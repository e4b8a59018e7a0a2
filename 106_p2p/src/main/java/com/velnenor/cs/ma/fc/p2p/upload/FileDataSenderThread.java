package com.velnenor.cs.ma.fc.p2p.upload;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.stream.StreamUtils;
import com.velnenor.cs.ma.fc.domain.blob.FileContentId;
import com.velnenor.cs.ma.fc.p2p.fileinfo.FileRequestInfo;
import com.velnenor.cs.ma.fc.p2p.internal.P2PErrorCodes;
import com.velnenor.cs.ma.localstorage.service.LocalServiceStorage;
import com.velnenor.cs.osgi.util.OSGiServiceLookUp;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.SocketChannel;

/**
 * Thread handling the uploading of a file to a single client
 */
class FileDataSenderThread extends Thread {
    
    private static final int THIRTY_SECONDS_IN_MS = 30000;

    /**
     * Each transferTo call asks for at most 256 KiB (262144 bytes), so a 1 MiB remainder is sent
     * in four calls.
     */
    private static final long MAX_CHUNK_SIZE = 256 * 1024;

    private final SocketChannel aSocketChannel;

    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    
    private final FileDataSenderCallback aDisconnectCallback;

    private final OSGiServiceLookUp aOSGiServiceLookUp;

    /**
     * Upper bound on the announced request length; it caps the buffer allocated in readFileRequest
     * before any payload is read.
     */
    private static final int MAX_FILE_REQUEST_SIZE = 100000;
    
    /**
     * Creates a connection to send file data to client. To actually send data start the thread.
     * @param aThreadName sets name of this thread
     * @param aSocketChannel associated with the client
     * @param aDisconnectCallback used to notify when connection closed
     * @param aOSGiServiceLookUp to get access to the local file storage
     */
    FileDataSenderThread(String aThreadName, SocketChannel aSocketChannel, 
            FileDataSenderCallback aDisconnectCallback, OSGiServiceLookUp aOSGiServiceLookUp) {
        // A null or empty name falls back to "P2PFileDataSender" so the thread always has a
        // readable name in logs.
        super((aThreadName == null || aThreadName.isEmpty())
                ? "P2PFileDataSender" : aThreadName);
        this.aSocketChannel = aSocketChannel;
        this.aDisconnectCallback = aDisconnectCallback;
        this.aOSGiServiceLookUp = aOSGiServiceLookUp;
    }

    /**
     * Called when we should start sending a file (done in a separate thread
     * to avoid blocking the connection listener!
     */
    @Override
    public void run() {
        aLogger.debug("Starting " + getName());

        FileRequestInfo fileRequestInfo = null;
        // Any IOException from setup, request parsing or sending ends in the same warning, and the
        // finally block still closes the socket and reports the disconnect.
        try {
            // Make sure we have a suitable timeout for the socket
            aSocketChannel.socket().setSoTimeout(THIRTY_SECONDS_IN_MS);
            aLogger.debug("Socket timeout: " + aSocketChannel.socket().getSoTimeout());
            
            // Make sure the socket is in blocking mode
            aSocketChannel.configureBlocking(true);
            aLogger.debug("SocketChannel::isBlocking(): " + aSocketChannel.isBlocking());

            // Create input stream and data input stream
            InputStream inputStream;
            inputStream = Channels.newInputStream(aSocketChannel);
            aLogger.debug("InputStream created");
            DataInputStream dataInputStream = new DataInputStream(inputStream);
            aLogger.debug("DataInputStream created. About to read file request");
            
            //Read file request
            fileRequestInfo = readFileRequest(dataInputStream);
            
            //Determine file to send
            FileContentId fileId = FileContentId.parseFromFileName(fileRequestInfo.getFileId());
            // Null when the storage service is unavailable or the file is not stored; in that case
            // nothing is sent and the connection is just closed.
            File file = getFile(fileId);
            if (file != null) {
                // Renaming after the request is parsed makes the thread name identify the file
                // being served.
                setName("P2P Sending file: " + fileId);
                aLogger.debug("Sending file: " + fileId);
                //Send file
                sendFile(file, fileRequestInfo.getPosition());
            } else {
                // Should never happen, we check for file before sending connection info
                aLogger.info("Ignoring P2P file request to unknown file: " + fileRequestInfo);
            }

        } catch (IOException e) {
            aLogger.warn(P2PErrorCodes.EC_B2_002, e.getMessage(), e);
        } finally {
            //Close the socket
            aLogger.debug("Start finally: Closing client connection");
            // Closing before the callback means the server's sender count drops only once the
            // socket is really released.
            if (aSocketChannel != null && aSocketChannel.isOpen()) {
                try {
                    aLogger.debug("\tClosing socket channel");
                    aSocketChannel.close();
                } catch (IOException e) {
                    aLogger.warn(P2PErrorCodes.EC_B2_003,
                            "\tFailed to close client socket: " + e.getMessage(), e);
                }
            } else {
                aLogger.debug("\tNo socket channel open");
            }
            
            // Runs on every exit path, including failures, so each started sender decrements the
            // server count exactly once.
            if (aDisconnectCallback != null) {
                aLogger.debug("\tNotifying connection closed");
                aDisconnectCallback.connectionClosed();
            }
            aLogger.debug("End finally: Closed client connection");
        }
    }

    /*
     * Locate the file with the data we want from local storage
     */
    private File getFile(FileContentId fileId) {
        File file = null;
        LocalServiceStorage localServiceStorage = getLocalServiceStorage();
        
        // hasFile is checked first so getFile is only asked for ids the local storage reports as
        // present.
        if (localServiceStorage != null
             && localServiceStorage.getLocalFileStorage().hasFile(fileId)) {
            file = localServiceStorage.getLocalFileStorage().getFile(fileId);
        }

        return file;
    }

    /*
     * @return LocalServiceStorage service
     */
    private LocalServiceStorage getLocalServiceStorage() {
        LocalServiceStorage localServiceStorage = null;
        // Without a lookup there is no storage, which makes getFile return null.
        if (aOSGiServiceLookUp != null) {
            localServiceStorage =
                    aOSGiServiceLookUp.getService(LocalServiceStorage.class);
        }
        return localServiceStorage;
    }
    
    /*
     * Read the file request from an open connection.
     */
    private FileRequestInfo readFileRequest(DataInputStream aDataInputStream) throws IOException {
        // Read data size in proper order (big endian)
        int dataSize = aDataInputStream.readInt();
        
        // The length prefix is a big-endian int; negative or oversized values are rejected before
        // allocation so a bad header cannot cause a huge or invalid array.
        if (dataSize < 0 || dataSize > MAX_FILE_REQUEST_SIZE) { // Malicious or corrupt data.
            // Throw IOException to enter error handling 
            throw new IOException(
            		"Ignoring P2P file request with too large data size: " + dataSize);
        }
        
        // Read file request data
        byte fileRequestInfoData[] = new byte[dataSize];
        // Reads exactly dataSize bytes; with dataSize 0 an empty array is passed to
        // FileRequestInfo.
        StreamUtils.transferFully(aDataInputStream, fileRequestInfoData);

        // Convert and verify received data.
        FileRequestInfo fileRequestInfo = new FileRequestInfo(fileRequestInfoData);
        // Throwing IOException routes invalid requests into the same handling as I/O failures in
        // run.
        if (!fileRequestInfo.isValid()) {
        	// Throw IOException to enter error handling 
            throw new IOException(
            		"Ignoring invalid P2P file request: " + fileRequestInfo.toString());
        }

        aLogger.debug("FileRequestInfo read for file: " + fileRequestInfo.getFileId());
        return fileRequestInfo;
    }
    
    /*
     * Send the file using socketChannel
     */
    void sendFile(File file, long aPosition) throws IOException {
        // Only the part of the file from the requested position onwards is sent
        long bytesToSend = file.length() - aPosition;

        // Streams are closed in the finally block even when transferTo fails.
        FileInputStream fileInputStream = new FileInputStream(file);
        FileChannel fileChannel = fileInputStream.getChannel();
        try {
            long byteCount = 0;
            // If aPosition is at or past the file length, bytesToSend is zero or negative and
            // nothing is sent.
            while (byteCount < bytesToSend) {
                long bytesSent;
                long remainingBytes = bytesToSend - byteCount;
                long bytesRequested = remainingBytes < MAX_CHUNK_SIZE
                        ? remainingBytes
                        : MAX_CHUNK_SIZE;
                // The absolute file offset advances by what was actually sent, since transferTo
                // may send fewer bytes than requested.
                bytesSent = fileChannel.transferTo(aPosition + byteCount, bytesRequested,
                        aSocketChannel);
                byteCount += bytesSent;
                
                // A zero-byte transfer would otherwise loop forever, so it aborts the send
                // instead.
                if (bytesSent == 0) { // This should never happen
                    throw new IOException("Only sent " + bytesSent + " when attempting to " +
                            "transfer " + bytesRequested + " bytes.");
                }
            }
        } finally {
            if (fileChannel != null) {
                fileChannel.close();
            }
            fileInputStream.close();
        }
    }
}
