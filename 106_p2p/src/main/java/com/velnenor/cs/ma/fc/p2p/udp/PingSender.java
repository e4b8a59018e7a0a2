package com.velnenor.cs.ma.fc.p2p.udp;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.p2p.internal.P2PErrorCodes;
import com.velnenor.cs.ma.fc.p2p.message.MessageKeys;
import com.velnenor.cs.ma.fc.p2p.message.ReceivedMessage;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Properties;

/**
 * Sends multicast PING if we have been silent for a while.
 */
class PingSender implements Runnable, MessageListener {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Starts at 0 so the first calculated delay is negative, clamped to 0, and a ping is sent at
     * once.
     */
    private long aLastReceivedMessageTime;
    private long aLastPingSendTime;
    private final long aMaxInterval;
    private final MessageSender aMessageSender;
    private final Properties aPingMsgContents;
    /**
     * Shared between threads without volatile; shutdown's notifyAll wakes a waiting run loop.
     */
    private boolean aShutdown;
    private final InetSocketAddress aGroupAddress;

    private final Object aSynchObj;

    PingSender(InetSocketAddress groupAddress, MessageSender messageSender, long maxInterval) {
        aGroupAddress = groupAddress;
        aLastReceivedMessageTime = 0;
        aLastPingSendTime = 0;
        aMessageSender = messageSender;
        aPingMsgContents = new Properties();
        aPingMsgContents.setProperty(MessageKeys.MESSAGE_TYPE, "Ping");
        aMaxInterval = maxInterval;
        aShutdown = false;
        aSynchObj = new Object();
    }

    public void shutdown() {
        aShutdown = true;
        synchronized (aSynchObj) {
            aSynchObj.notifyAll();
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        try {
            while (!aShutdown) {

                // Snapshot compared after waiting to detect whether traffic arrived meanwhile.
                long messageTime = aLastReceivedMessageTime;
                final long maxDelay = calculateMaxDelay();

                if (maxDelay > 0) {

                    // Decrease a bit randomly so we won't take turns all the time (avoid multiplicity:es of pings)
                    long randomDelay = randomDecrease(maxDelay);

                    synchronized (aSynchObj) {
                        try {
                            aSynchObj.wait(randomDelay);
                        } catch (InterruptedException e) {
                            // Fall through to send the ping
                        }
                    }

                    // If no reason to send ping after wait we won't send it
                    if (messageTime != aLastReceivedMessageTime) {
                        // Back to square 1, may have spare time to send ping
                        continue;
                    }
                }

                // Reached when the delay is 0 or no message arrived during the wait, including
                // after shutdown wakes the wait.
                sendPing();
            }
        } catch (IOException e) {
            //Don't log if we are shutting down
            if (!aShutdown) {
                aLogger.warn(P2PErrorCodes.EC_B2_010, "Failed to send ping message: " + e.getMessage(), e);
                // Closes the shared transport, which ends the worker's receive loop with an
                // IOException.
                aMessageSender.close();
            }
        }
        aLogger.debug("Terminated PingSender");
    }

    /**
     * Sends a ping to the group and records the send time.
     *
     * @throws IOException
     */
    void sendPing() throws IOException {
        aMessageSender.sendMessage(aGroupAddress, aPingMsgContents);
        aLastPingSendTime = System.currentTimeMillis();
    }

    /**
     * Calculates how long to wait before the next ping, never negative.
     */
    long calculateMaxDelay() {
        //How much time since last received message, max aMaxInterval
        long maxDelay = aMaxInterval - (System.currentTimeMillis() - aLastReceivedMessageTime);
        // Each ping also arrives back via loopback, so this keeps pinging at most about once per
        // interval.
        if (System.currentTimeMillis() - aLastPingSendTime < aMaxInterval) {
            // We sent ping less than aMaxInterval ago, so wait at least this long
            maxDelay = aMaxInterval;
        }

        // With interval 60000 and last message 90000 ms ago, 60000 - 90000 gives -30000, clamped
        // to 0.
        if (maxDelay < 0) {
            maxDelay = 0;
        }
        return maxDelay;
    }

    /**
     * @param maxDelay the delay to reduce by a random amount of up to 30 percent
     */
    static long randomDecrease(long maxDelay) {
        double reductionFraction = 0.3 * Math.random();
        // For 60000 ms the result lies between 42000 and 60000.
        return Math.round(maxDelay * (1.0 - reductionFraction));
    }

    /* (non-Javadoc)
     * @see com.velnenor.cs.ma.fc.p2p.udp.MessageListener#messageReceived(com.velnenor.cs.ma.fc.p2p.message.ReceivedMessage)
     */
    @Override
    public void messageReceived(ReceivedMessage messageReceived) {
        // Called on the reading thread and read by the ping thread without synchronization.
        aLastReceivedMessageTime = System.currentTimeMillis();
    }

}
