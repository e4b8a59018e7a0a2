package com.velnenor.cs.device.io.a2.protocol.communication;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationMessage;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.ClosedChannelException;

/**
 * The ApplicationLayerCommandOutputStream is an OutputStream for writing application layer
 * commands.
 */
public class ApplicationLayerCommandOutputStream extends OutputStream {

    /**
     * Buffers written bytes and sends them as request packets of at most the connection's maximum
     * payload size. The last packet, sent on close, carries the more-packets flag cleared.
     */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    // Buffer used for data awaiting to be sent
    private byte[] aBufferedData = new byte[0]; 
    
    private A2Connection aConnection;
    private int aTimeout;
    private final int aMaximumPayloadSize;

    //State
    private byte aCommandGroup;
    private byte aCommand;
    private boolean aResponse;
    private int aResponseStatusCode;
    
    private boolean aClosed = false;
    
    /**
     * Creates an ApplicationLayerCommandOutputStream for a specific command.
     * 
     * @param commandGroup The command group that the command belongs to
     * @param command The command number
     * @param connection The connection the messages are sent on
     * @param timeout The timeout used when sending messages
     */
    public ApplicationLayerCommandOutputStream(byte commandGroup, byte command,
            A2Connection connection, int timeout) throws ProtocolException {
        aCommandGroup = commandGroup;
        aCommand =  command;
        aConnection = connection;
        aTimeout = timeout;
        aResponse = false;
        aResponseStatusCode = 0;
        // Worked out once from the connection's packet size. This assumes the connection does not
        // change its packet size while the stream is open.
        aMaximumPayloadSize = ApplicationMessage.getMaximumPayloadSize(connection
                .getMaximumPacketSize());
        // Only connections of this type can report supported command groups. Other connections
        // skip the check.
        if (connection instanceof A2ApplicationProtocolConnection) {
            if (!((A2ApplicationProtocolConnection) connection)
                    .isCommandGroupSupported(commandGroup)) {
                String errorDescription = "Command group 0x"
                    + Integer.toHexString(commandGroup & 0xff)
                    + " not supported by the current loader.";
                aLogger.warn(A2ProtocolErrorCodes.EC_F7_042,  "A2 protocol violation: " +
                        errorDescription);
                throw new ProtocolException(errorDescription);
            }
        }
    }
    

    @Override
    public synchronized void close() throws IOException {
        // Always sends a final packet, even an empty one, so the receiver sees the more-packets
        // flag cleared. Calling close again once closed does nothing.
        if (aClosed) {
            return;
        }
        sendMessage(aBufferedData, false, aTimeout);
        aClosed = true;
    }
    
    /**
     * Buffer data to be sent. Whenever more than the maximum payload size is buffered, packets
     * of the maximum payload size are sent; the rest stays buffered until more data is written
     * or the stream is closed.
     */
    @Override
    public synchronized void write(byte[] buf) throws IOException {
        checkIfClosed();
        //Add the incoming data to our buffer
        byte[] fullbuf = new byte[aBufferedData.length + buf.length];
        System.arraycopy(aBufferedData, 0, fullbuf, 0, aBufferedData.length);
        System.arraycopy(buf, 0, fullbuf, aBufferedData.length, buf.length);
        aBufferedData = fullbuf;
        
        //Send the data to the server if enough is available
        sendDataIfEnoughIsAvailable();
    }
    
    /**
     * Writes a single byte by buffering it like any other data. Writing a single byte at a time
     * like this could be very slow.
     */
    @Override
    public void write(int b) throws IOException {
        byte[] temp = new byte[1];
        temp[0] = (byte) b;
        this.write(temp);
    }
    

    /**
     * Send the currently buffered data as packets of maximum payload size
     * to the server.
     * @throws IOException
     */
    private synchronized void sendDataIfEnoughIsAvailable() throws IOException {
        // If we have enough data to send a message of maximum payload size, send packets until
        // there is less than maximum payload size left in the buffer.
        int position;
        // The strict comparison keeps at least one byte buffered. With a maximum of 100 and 200
        // bytes buffered, one packet of 100 is sent and 100 remain. Exactly 100 bytes sends
        // nothing, so close always has data or an empty packet for the final one.
        if (aBufferedData.length > aMaximumPayloadSize) {
            for (position = 0; aBufferedData.length > position + aMaximumPayloadSize;
                    position += aMaximumPayloadSize) {
                byte[] data = new byte
                    [aMaximumPayloadSize];
                System.arraycopy(aBufferedData, position, 
                        data, 0, aMaximumPayloadSize);
                sendMessage(data, true, aTimeout);
            }
            //Shorten the buffer to only contain the data that was not sent
            byte[] temp = new byte[aBufferedData.length - position];
            System.arraycopy(aBufferedData, position, temp, 0, aBufferedData.length - position);
            aBufferedData = temp;
        }
        
    }

    /**
     * Throws an exception if the stream is closed
     * @throws ClosedChannelException
     */
    private void checkIfClosed() throws ClosedChannelException {
        if (aClosed) {
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_043,  "Operation attempted on closed stream");
            throw new ClosedChannelException();
        }
    }
    
    /**
     * Send a packet to the server by constructing the correct
     * ApplicationMessage, flagging whether more packets follow.
     * @throws IOException
     */
    private synchronized void sendMessage(byte[] data, boolean morePackets, int timeout)
            throws IOException {
        ApplicationMessage m;
        // aResponse is false from the constructor, so this stream as written sends request
        // messages.
        if (aResponse) {
            m = new ApplicationResponseMessage(aCommandGroup, aCommand,
                    morePackets, aResponseStatusCode, data);
        } else {
            m = new ApplicationRequestMessage(aCommandGroup, aCommand,
                    morePackets, data);
        }
        aConnection.sendMessage(m, timeout);
    }
}
