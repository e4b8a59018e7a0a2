package com.velnenor.cs.ma.fc.p2p.udp;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.p2p.internal.P2PErrorCodes;
import com.velnenor.cs.ma.fc.p2p.message.ReceivedMessage;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * Functionality for the Peer-To-Peer mode.
 */
public class P2PCommunicationWorker {

    private final List<MessageListener> aMessageListeners;
    private final MulticastTransport aGroupTransport;
    private final PingSender aPingSender;

    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    /**
     * Written by shutdown from another thread without synchronization or volatile, so the read
     * loop may see it late; closing the socket is what actually unblocks receive.
     */
    private boolean aShutdown;

    /**
     * @param groupTransport The multicast transport to use
     * @param enablePing Whether a ping sender should be started
     * @param pingMaxInterval Maximum silent interval in milliseconds before a ping is sent
     */
    public P2PCommunicationWorker(MulticastTransport groupTransport, boolean enablePing, long pingMaxInterval) {
        aGroupTransport = groupTransport;
        aMessageListeners = new ArrayList<MessageListener>();

        if (enablePing) {
            // The transport is both the sender and the address source, so pings go to the same
            // group being read.
            aPingSender = new PingSender(aGroupTransport.getGroupSocketAddress(), aGroupTransport, pingMaxInterval);
        } else {
            aPingSender = null;
        }
    }

    /**
     * Adds a message listener. If listener already is included, no one will be added.
     *
     * @param listener The listener to add
     */
    public synchronized void addMessageListener(MessageListener listener) {
        if (!aMessageListeners.contains(listener)) {
            aMessageListeners.add(listener);
        }
    }

    /**
     * Calls all the registered message listeners with the received message
     */
    synchronized void callAllMessageListeners(ReceivedMessage messageReceived) {
        // Runs on the reading thread while holding this lock; a slow listener delays reception and
        // blocks addMessageListener.
        for (MessageListener listener : aMessageListeners) {
            listener.messageReceived(messageReceived);
        }
    }

    /**
     * Shuts down listening for messages
     */
    public void shutdown() {
        aLogger.debug("P2P shutdown called");
        aShutdown = true;
        // Closing the socket makes a blocked receive throw, and the aShutdown flag then turns that
        // into a normal exit.
        forceStop();
    }

    /**
     * Force exit of the message receiving loop and closes all sockets etc. after this we should be
     * completely closed
     */
    private void forceStop() {
        if (aPingSender != null) {
            aPingSender.shutdown();
        }

        // Also leaves the multicast group; the worker cannot be restarted with this transport.
        aGroupTransport.close();
    }

    /**
     * @throws IOException
     */
    public void runPeerToPeer() throws IOException {
        // The group must be joined before reading, or group traffic is not delivered.
        joinGroup();

        readMessages();
    }

    /**
     * Join the multicast group.
     *
     * @throws IOException
     */
    void joinGroup() throws IOException {

        aGroupTransport.joinGroup();

        if (aPingSender != null) {
            // Registered before the thread starts so its received-time clock is fed from the first
            // message.
            addMessageListener(aPingSender);
            Thread pingSenderThread = new Thread(aPingSender, "P2PPingSender");
            // Daemon so a lingering ping thread never keeps the JVM alive.
            pingSenderThread.setDaemon(true);
            pingSenderThread.start();
        }
    }

    /**
     * Reads messages and passes them to the listeners until shut down.
     *
     * @throws IOException
     */
    void readMessages() throws IOException {

        // Ends only by shutdown or by rethrowing an I/O error to the caller of runPeerToPeer.
        while (true) {
            try {
                if (aShutdown) {
                    break;
                }
                ReceivedMessage messageReceived = aGroupTransport.receiveMessage();
                if (!messageReceived.isEmpty()) {
                    callAllMessageListeners(messageReceived);
                } else {
                    aLogger.warn(P2PErrorCodes.EC_B2_00E, "Received an incomplete/empty message - ignoring it.");
                }
            } catch (SocketTimeoutException e) {
                // A timeout during shutdown is a normal exit, otherwise the caller is expected to
                // reconnect.
                if (aShutdown) {
                    break;
                } else {
                    aLogger.warn(P2PErrorCodes.EC_B2_00E, "Timeout while waiting for messages - "
                        + "network probably unavailable: " + e.getMessage(), e);
                    throw e;
                }
            } catch (IOException e) {
                if (aShutdown) {
                    break;
                } else {
                    aLogger.warn(P2PErrorCodes.EC_B2_00E, "IOException when waiting for messages: " + e.getMessage(),
                                 e);
                    throw e;
                }
            }
        }
    }
}
