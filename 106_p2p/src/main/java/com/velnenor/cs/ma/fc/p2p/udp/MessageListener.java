package com.velnenor.cs.ma.fc.p2p.udp;

import com.velnenor.cs.ma.fc.p2p.message.ReceivedMessage;

/**
 * Peer to Peer Message listener listens to incoming messages.
 */
public interface MessageListener {

    /**
     * Callback for received messages.
     * @param pMessage The received message and sender address.
     */
    void messageReceived(ReceivedMessage pMessage);

}
