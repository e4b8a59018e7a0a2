package com.velnenor.cs.ma.fc.p2p.upload;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.domain.blob.FileContentId;
import com.velnenor.cs.ma.fc.p2p.internal.P2PUtility;
import com.velnenor.cs.ma.fc.p2p.message.ReceivedMessage;
import com.velnenor.cs.ma.fc.p2p.udp.MessageListener;
import com.velnenor.cs.ma.fc.p2p.udp.MessageSender;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.Properties;

/**
 * Listen for a certain UDP port to receive P2P messages asking for files.
 * Sends an ack back of FileId if willing to share via our own FileDataServer.
 * 
 * It also:
 * <ul>
 * <li>asks the P2P Utility if the file is available in local storage</li>
 * <li>asks the {@link UploadingConnectionsInfo} for the number of ongoing uploads
 * to delay the response accordingly</li>
 * </ul>
 * 
 */
public class FileMessageServer implements MessageListener {

    /**
     * Reply delay in milliseconds per ongoing upload; with 3 uploads a response waits 30 ms, so
     * busier peers tend to answer later.
     */
    private final static long DELAY_PER_CONNECTION = 10;
    
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /*
     * The port that is used for the UDP messages
     */
    private final int aMessagePort;

    /*
     * Sends P2P messages over UDP
     */
    private final MessageSender aMessageSender;

    /*
     * The port that is used for the tcp file transfer
     */
    private final int aFileServerPort;

    private final UploadingConnectionsInfo aConnectionsInfo;

    private final P2PUtility aP2PUtility;

    /**
     * Constructor
     * 
     * @param aMessageSender sends the responses
     * @param aMessagePort the UDP port the responses are sent to
     * @param aFileServerPort the tcp port where our FileDataServer is listening
     * @param aConnectionsInfo is used to delay responses when we are busy uploading
     * @param aP2PUtility used to check the local storage for requested files
     */
    public FileMessageServer(MessageSender aMessageSender, int aMessagePort, int aFileServerPort,
            UploadingConnectionsInfo aConnectionsInfo, P2PUtility aP2PUtility) {
        this.aFileServerPort = aFileServerPort;
        this.aMessageSender = aMessageSender;
        this.aMessagePort = aMessagePort;
        this.aConnectionsInfo = aConnectionsInfo;
        this.aP2PUtility = aP2PUtility;
    }

    /**
     * Called when UDP packet arrives.
     * 
     * @param aMessage the arrived message
     */
    @Override
    public void messageReceived(ReceivedMessage aMessage) {
        Properties messageContents = aMessage.getMessageContents();
        // Only "WantFile" messages get an answer; every other message type is silently ignored.
        if ("WantFile".equals(messageContents.getProperty("MessageType"))) {
            messageContents = createWantFileResponse(messageContents);
            // A null response means the file is not held locally or the local address is unknown,
            // and no reply is sent.
            if (messageContents != null) {
                int nbrOfUploads = aConnectionsInfo.getNbrOfUploads(); 
                // Sleeps on the thread delivering the message, so later messages wait too.
                delay(nbrOfUploads);
                try {
                    // Replies go to the sender's address but always to the configured UDP port,
                    // not the sender's source port.
                    InetSocketAddress address =
                            new InetSocketAddress(aMessage.getSenderAddress(), aMessagePort);
                    aMessageSender.sendMessage(address, messageContents);
                } catch (IOException e) {
                    aLogger.debug("Failed to send P2P response: " + e.getMessage());
                    aLogger.trace(e);
                }
            }
        }
    }

    /**
     * An interrupt cuts the delay short and the reply is still sent; the interrupt status is not
     * restored.
     */
    private static void delay(int nbrOfUploads) {
        // delay is just for incoming requests
        if (nbrOfUploads > 0) {
            try {
                Thread.sleep(DELAY_PER_CONNECTION * nbrOfUploads);
            } catch (InterruptedException e) {
                // Ignore
            }
        }
    }

    /**
     * Used to create the response to the want file request
     * 
     * @param aMessageContents the message to respond to
     * @return the properties for the response to be sent
     */
    Properties createWantFileResponse(Properties aMessageContents) {
        // The following two part are used to check if the file is available
        String fileId = aMessageContents.getProperty("FileId");
        FileContentId contentId = FileContentId.parseFromFileName(fileId);
        // A missing "FileId" is passed on unchecked to parseFromFileName.
        boolean hasFile = aP2PUtility.hasLocalStorageFile(contentId, true);

        Properties response = null;
        if (hasFile) {
            response = new Properties();
            response.setProperty("MessageType",
                    "HasFile");
            response.setProperty("FileId", fileId);

            // Advertises the TCP port of the FileDataServer where the peer should connect to fetch
            // the file.
            response.setProperty("Port",
                    Integer.toString(aFileServerPort));

            response.setProperty("FileIsUncompressed",
                    Boolean.toString(aP2PUtility.isFileUncompressed(contentId)));

            try {
                response.setProperty("Address", InetAddress.getLocalHost().getHostAddress());
            } catch (UnknownHostException e) {
                // Cannot obtain our own address, log and ignore.
                aLogger.debug("Failed to find local network address (UnknownHostException)");
                aLogger.trace(e);
                // A reply without our address would be unusable, so the whole response is dropped.
                response = null;
            }
        }
        return response;
    }

}
