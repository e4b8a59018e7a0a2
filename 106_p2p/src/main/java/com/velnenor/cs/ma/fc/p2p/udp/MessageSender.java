package com.velnenor.cs.ma.fc.p2p.udp;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Properties;

/**
 * Interface for sending responses.
 */
public interface MessageSender {

    /**
     * Send a property-map based message.
     * @param pDestAddress The destination address.
     * @param pMessageContents The contents to send on the channel.
     * @throws IOException if I/O errors occur.
     */
    void sendMessage(InetSocketAddress pDestAddress, Properties pMessageContents)
            throws IOException;

    /**
     * Close message sender.
     */
    void close();

}
