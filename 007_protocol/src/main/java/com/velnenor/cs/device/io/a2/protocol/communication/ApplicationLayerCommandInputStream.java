package com.velnenor.cs.device.io.a2.protocol.communication;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationMessage;
import com.velnenor.cs.device.io.a2.protocol.command.Message;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads one application-layer command as a byte stream. The payloads of its packets are joined in
 * order, and the header details are taken from the first packet.
 */
public class ApplicationLayerCommandInputStream extends InputStream {
    
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    private A2Connection aConnection;
    private int aReceiveTimeout;
    
    // Buffer used for data received in a message but not yet read.
    private byte[] aBufferedPacket = null; 
    private int aReadBytesFromCurrentPacket = 0;
    /**
     * Starts true so that the first read always fetches a packet. It is cleared once a packet
     * arrives without the more-packets flag, which ends the stream.
     */
    private boolean aMorePacketsAvailable = true;
    
    // State
    private byte aCommandGroup;
    private byte aCommandIdentifier;
    private boolean aResponse;
    private int aResponseStatusCode;
    /**
     * Stays true for the life of the stream, so header details are fetched only once. Later
     * packets are checked against them rather than replacing them.
     */
    private boolean aFirstPacketReceived = false;
    
    protected ApplicationLayerCommandInputStream(A2Connection connection, int timeoutInMillis) {
        aConnection = connection;
        aReceiveTimeout = timeoutInMillis;
    }
    
    public long getReceiveTimeout() {
        return aReceiveTimeout;
    }

    
    public void setReceiveTimeout(int timeoutInMillis) {
        aReceiveTimeout = timeoutInMillis;
    }
    
    @Override
    public synchronized int read() throws IOException {
        // A packet is fetched only when the buffer is null or used up and the last packet said
        // more would follow. Otherwise the end of the stream is reported without waiting on the
        // connection.
        if ((aBufferedPacket == null || aReadBytesFromCurrentPacket >= aBufferedPacket.length)
                && aMorePacketsAvailable ) {
            // Current packet has been fully read, try to read the next one if available.
            readNextPacket();
        }

        // After readNextPacket the buffer is non-null. A final empty packet leaves it at length 0,
        // which gives -1 here.
        if (aReadBytesFromCurrentPacket >= aBufferedPacket.length) {
            // Still nothing more to read (or no messages at all), EOF
            return -1;
        } else {
            // The mask keeps the InputStream range of 0 to 255. For example, byte -1 is returned
            // as 255, not as -1, which would be taken as end of stream.
            int res = aBufferedPacket[aReadBytesFromCurrentPacket] & 0xff;
            aReadBytesFromCurrentPacket++;
            return res;
        }
    }

    /**
     * Blocks until the first packet arrives if nothing has been read yet.
     */
    public synchronized byte getCommandGroup() throws IOException {
        if (!aFirstPacketReceived) {
            readNextPacket();
        }
        return aCommandGroup;
    }

    public synchronized byte getCommandIdentifier() throws IOException {
        if (!aFirstPacketReceived) {
            readNextPacket();
        }
        return aCommandIdentifier;
    }

    public synchronized boolean isResponse() throws IOException {
        if (!aFirstPacketReceived) {
            readNextPacket();
        }
        return aResponse;
    }
    

    public synchronized int getResponseStatusCode() throws IOException {
        // isResponse already fetches the first packet if needed, so the later check is normally a
        // no-op.
        if (!isResponse()) {
            String errorMessage = "getResponseStatusCode called on a non-response command.";
            aLogger.error(A2ProtocolErrorCodes.EC_F7_039, errorMessage);
            throw new RuntimeException(errorMessage);
        }
        if (!aFirstPacketReceived) {
            readNextPacket();
        }
        return aResponseStatusCode;
    }

    /**
     * Wait for and read the coming messages until a packet with data is received or there are
     * no more packets for the command.
     * 
     * Messages are expected to be APP_REQUEST or APP_RESPONSE.
     * 
     * @throws IOException
     */
    private synchronized void readNextPacket() throws IOException {
        boolean readNewData = false;
        
        // We will repeat here until a packet with data is received. Note that some packets may be
        // empty packets that only announce that more packets follow. We must skip those messages.
        while (!readNewData) {
            // At this point message is expected to be either an APP_REQUEST or APP_RESPONSE message.
            Message message = aConnection.receiveMessage(aReceiveTimeout);
            // Any other message type ends this command with an error rather than being skipped.
            if (!(message instanceof ApplicationMessage)) {
                String errorDescription =
                    "Unexpected message received - ME sends the wrong thing.";
                aLogger.warn(A2ProtocolErrorCodes.EC_F7_03D, "A2 protocol violation: " +
                        message);
                throw new RemoteErrorException(errorDescription);
            }
            
            ApplicationMessage applicationMessage = (ApplicationMessage) message;
            
            byte commandGroup = applicationMessage.getCommandGroup();
            byte commandIdentifier = applicationMessage.getCommandIdentifier();
            
            // Is it a response?
            int responseStatusCode = 0; 
            boolean isResponse = false;
            
            if (applicationMessage instanceof ApplicationResponseMessage) {
                isResponse = true;
                ApplicationResponseMessage responseMessage =
                    (ApplicationResponseMessage) applicationMessage;
                responseStatusCode = responseMessage.getStatus();
            }
    
            // Only the first packet sets the header fields. A later packet that differs raises a
            // RemoteErrorException and leaves the state as it was.
            if (aFirstPacketReceived) {
                // All message and command details have already been taken, just need to check that
                // the ongoing message maintains the same details.
                checkSubsequentMessage(message, commandGroup, commandIdentifier, isResponse,
                        responseStatusCode);
            } else {
                // This is the first time we receive a message for this command, get the details but
                // don't check anything.
                aFirstPacketReceived = true;
                aCommandGroup = commandGroup;
                aCommandIdentifier = commandIdentifier;
                aResponse = isResponse;
                aResponseStatusCode = responseStatusCode;
            }
            
            // The status has been checked, we can now look for the actual payload.
            aBufferedPacket = applicationMessage.getPayloadData();
            aReadBytesFromCurrentPacket = 0;
            // An empty packet with the more-packets flag set is skipped by looping. An empty
            // packet without it ends the loop with a zero-length buffer, which read treats as end
            // of stream.
            aMorePacketsAvailable = applicationMessage.isMorePackets();
            
            // An empty message is skipped if more packets follow; otherwise it ends the command.
            if (aBufferedPacket.length > 0) {
                readNewData = true;
            } else {
                if (aMorePacketsAvailable) {
                    // One more time around the while loop.
                    readNewData = false;
                } else {
                    // This is the end. We can stop fiddling around and just return as this
                    // command reached every end.
                    readNewData = true;
                }
            }
        } // end while (!readNewData)
    }
    /**
     * Check if this subsequent message comes from the same command group and command as the
     * previous messages and that it makes sense in other ways.
     * 
     * If this is not the case a warning is logged and an error is thrown.
     * 
     * @param message The message to check.
     * @param commandGroup Command group read from the message.
     * @param commandIdentifier Command id read from the message.
     * @param isResponse Is response flag from the message.
     * @param responseStatusCode Response status code read from the message.
     */
    private void checkSubsequentMessage(Message message, byte commandGroup,
            byte commandIdentifier, boolean isResponse, int responseStatusCode)
            throws RemoteErrorException {

        // Got the first packet and this one too. Now we check that it makes sense and
        // if not write a warning to the logs and throw an error.
        // We assume that the message is either an APP_REQUEST or APP_RESPONSE message.
        if ((aCommandGroup != commandGroup) || (aCommandIdentifier != commandIdentifier)) {
            // Received a message with another command group or identifier, this is
            // not good.
            StringBuffer errorDescription = new StringBuffer();

            errorDescription.append("LoaderCommand message with wrong command group ");
            errorDescription.append("or identifier received, expected ");
            // Bytes are masked so that group and identifier print as 0 to 255 instead of negative
            // numbers.
            errorDescription.append("(" + (0xff & aCommandGroup) + ", ");
            errorDescription.append((0xff & aCommandIdentifier) + ")");
            errorDescription.append(", got (");
            errorDescription.append(0xff & ((ApplicationMessage) message).getCommandGroup());
            errorDescription.append(", ");
            errorDescription.append(0xff & ((ApplicationMessage) message).getCommandIdentifier());
            errorDescription.append(")");
            errorDescription.append(".");

            aLogger.warn(A2ProtocolErrorCodes.EC_F7_03A,  "A2 protocol violation: " +
                    message);
            throw new RemoteErrorException(errorDescription.toString());

        } else if (isResponse != aResponse) {
            String errorDescription = "Subsequent message response status mismatch";
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_03B, "A2 protocol violation: " +
                    message);
            throw new RemoteErrorException(errorDescription);
        } else if (aResponseStatusCode != responseStatusCode) {
            String errorDescription = "Subsequent message response status code mismatch, " +
                "code 0x" + Integer.toHexString(aResponseStatusCode) +
                " followed by 0x" + Integer.toHexString(responseStatusCode);
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_03C, "A2 protocol violation: " +
                    message);
            throw new RemoteErrorException(errorDescription);
        }
    }
}
