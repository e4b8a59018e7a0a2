package com.velnenor.cs.ma.fc.p2p.message;

import java.net.InetAddress;
import java.util.Properties;

/**
 * A message received from another client
 */
public class ReceivedMessage {

    private final Properties aMessageContents;
    private final InetAddress aAddress;

    /**
     * @param messageContents the decoded message contents
     * @param address the sender's address
     */
    public ReceivedMessage(Properties messageContents, InetAddress address) {
        aMessageContents = messageContents;
        aAddress = address;
    }

    /**
     * @return the messageContents
     */
    public Properties getMessageContents() {
        return aMessageContents;
    }

    /**
     * @return the address
     */
    public InetAddress getSenderAddress() {
        return aAddress;
    }

    /**
     *
     * @return true if this message is considered empty
     */
    public boolean isEmpty() {
        // An empty result means the payload decoded to nothing; readMessages drops such messages.
        return aMessageContents.isEmpty();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Sender: ");
        builder.append(getSenderAddress());
        builder.append(" Contents: ");
        builder.append(getMessageContents());
        return builder.toString();
    }
}
