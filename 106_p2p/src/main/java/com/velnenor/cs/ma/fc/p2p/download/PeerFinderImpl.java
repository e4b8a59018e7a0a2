package com.velnenor.cs.ma.fc.p2p.download;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.p2p.internal.P2PErrorCodes;
import com.velnenor.cs.ma.fc.p2p.message.ReceivedMessage;
import com.velnenor.cs.ma.fc.p2p.udp.MessageSender;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Class used to find a peer who has a particular file.
 *
 */
public class PeerFinderImpl implements PeerFinder {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * The timer interval for P2P file requests timeout. Requests which are still
     * pending when this interval has elapsed will be marked as timed out by the
     * timer-task.
     */
    private static final int HALF_A_SECOND = 500;
    /**
     * The timeout value of one P2P file request in millis. Note that the timer
     * interval is different than the timeout value.
     */
    private static final long PEER_FINDER_TIMEOUT = 2000;

    /**
     * Multi cast address to connect to
     */
    private final InetSocketAddress aGroup;

    private final MessageSender aMessageSender;
    /**
     * Guarded by this object's monitor. findPeer, handleResponseData and the timer task all lock
     * it, and wait() in findPeer releases it so responses and timeouts can get in.
     */
    private final List<PeerFileRequestInfo> aOutstandingRequests;

    private Timer aSurveillanceTimer; // Used to do follow-up on requests
    private TimerTask aSurveillanceTimerTask; // A task to run

    /**
     * Period of time (in ms) for after a failure of finding a peer
     * during which no new P2P attempts should occur
     *
     * Set to 0 to disable.
     */
    private final long aRecoveryPeriod;

    /*
     * Time of the last failure to find a peer. Used to manage recovery period
     */
    private long aLastFailureTime;

    /**
     * isReady and the failure time use this lock instead of the object monitor, so readiness
     * checks never queue behind a search.
     */
    private final Object aFailureLock;

    /**
     * Holds textual host addresses, compared with the Address property of incoming messages.
     * Entries persist until the next start().
     */
    private final ArrayList<String> aBlackListedAddresses;

    /**
     * Constructor.
     *
     * @param messageSender
     *            The message sender to use.
     *
     * @param group
     *            The multicast group address to which to send requests.
     *
     * @param recoveryPeriod
     *            After a failure of finding peer (after retring),
     *            this is the time (ms) during which attemps for finding
     *            a peer will not be retried
     */
    public PeerFinderImpl(final MessageSender messageSender,
            final InetSocketAddress group,
            final long recoveryPeriod) {
        aGroup = group;
        aRecoveryPeriod = recoveryPeriod;
        aLastFailureTime = 0;

        aMessageSender = messageSender;
        aOutstandingRequests = new ArrayList<>();
        aBlackListedAddresses = new ArrayList<>();
        aFailureLock = new Object();
    }

    @Override
    public void start() {
        // Start a timer
        aBlackListedAddresses.clear();

        // The timer ticks every 500 ms and expires requests older than 2000 ms. So an unanswered
        // request ends between 2000 and about 2500 ms after it was created.
        aSurveillanceTimer = new Timer("P2P Request timer");
        aSurveillanceTimerTask = new TimerTask() {
            @Override
            public void run() {
                checkAllOutstandingRequests();
            }
        };
        aSurveillanceTimer.schedule(aSurveillanceTimerTask, HALF_A_SECOND, HALF_A_SECOND);
    }

    @Override
    public void stop() {
        if (aSurveillanceTimerTask != null) {
            aSurveillanceTimerTask.cancel();
            aSurveillanceTimerTask = null;
        }
        if (aSurveillanceTimer != null) {
            aSurveillanceTimer.cancel();
            aSurveillanceTimer = null;
        }

        // Marking every pending request as timed out makes each blocked findPeer return null. That
        // also counts as a failure.
        cancelAllOutstandingRequests();
    }

    /**
     * Cancel all outstanding file requests
     */
    synchronized void cancelAllOutstandingRequests() {
        for (PeerFileRequestInfo info : aOutstandingRequests) {
            info.setTimedout();
        }
        notifyAll(); // Wake-up all those sleeping in wait()
    }

    @Override
    public boolean isReady() {
        boolean ready;

        synchronized (aFailureLock) {
            long currentTime = System.currentTimeMillis();
            // Example: with a 60000 ms period and a failure at time T, not ready until T+60001.
            // aLastFailureTime starts at 0, so ready from the start. With a period of 0, only a
            // failure in the same millisecond blocks.
            boolean outsideRecoveryPeriod = (currentTime - aLastFailureTime) > aRecoveryPeriod;
            ready =  outsideRecoveryPeriod;
        }

        return ready;
    }

    @Override
    synchronized public void blacklistPeer(final InetSocketAddress address) {
        // Only the IP is stored, so every port on that host is ignored. An unresolved address is
        // not blacklisted.
        InetAddress peerAddress = address.getAddress();
        if (peerAddress != null) {
            String asString = peerAddress.getHostAddress();
            if (!aBlackListedAddresses.contains(asString)) {
                aBlackListedAddresses.add(asString);

                aLogger.info("Blacklisted: " + asString
                    + " (total: " + aBlackListedAddresses.size() + ")");
            }
        }
    }

    @Override
    synchronized public PeerInfo findPeer(final String fileId) {
        PeerFileRequestInfo peerFileRequestInfo = new PeerFileRequestInfo(fileId);

        // The request is registered before sending, so any response handled after this finds it.
        aOutstandingRequests.add(peerFileRequestInfo);
        if (sendRequest(peerFileRequestInfo)) {
            while (!peerFileRequestInfo.isTimedout() && !peerFileRequestInfo.isPeerServerSet()) {
                // Wait for timeout or data has been received.
                try {
                    wait();
                } catch (InterruptedException exception) {
                    // Ignore
                }
            }
        }

        // The request is removed whichever way the search ended, so a late response no longer
        // matches it. Both a timeout and a failed send start the recovery period.
        aOutstandingRequests.remove(peerFileRequestInfo);
        if (peerFileRequestInfo.isPeerServerSet()) {
            InetSocketAddress inetSocketAddress = new InetSocketAddress(peerFileRequestInfo.getPeerAddress(),
                    peerFileRequestInfo.getPeerPort());

            return new PeerInfo(inetSocketAddress, peerFileRequestInfo.isUncompressed());
        } else {
            synchronized (aFailureLock) {
                aLastFailureTime = System.currentTimeMillis();
            }
            return null;
        }
    }

    /**
     * Send a P2P request for a particular file.
     *
     * @param peerFileRequestInfo
     *            the P2P request to send
     *
     * @return true if the request was send, false if not.
     */
    boolean sendRequest(final PeerFileRequestInfo peerFileRequestInfo) {
        Properties messageContents = new Properties();
        messageContents.setProperty("MessageType", "WantFile");
        messageContents.setProperty("FileId", peerFileRequestInfo.getFileId());

        try {
            aMessageSender.sendMessage(aGroup, messageContents);
            return true;
        } catch (IOException exception) {
            aLogger.warn(P2PErrorCodes.EC_B2_00C,
                    "Failed to send P2P request: " + exception.getMessage(), exception);
            aMessageSender.close();

            // Returning false makes findPeer skip waiting and report a failure at once.
            return false;
        }
    }

    /**
     * Handle a HaveFile message and update the requested file referenced by the
     * message with the response data.
     *
     * @param properties
     *            the message retrieved as properties.
     */
    void handleHaveFile(final Properties properties) {
        String peerFileId = properties.getProperty("FileId");
        String peerAddress = properties.getProperty("Address");
        String peerPort = properties.getProperty("Port");
        final String uncompressedStateString = properties.getProperty("FileIsUncompressed");
        // A missing or non-"true" value means the compressed variant.
        boolean isUncompressed = Boolean.parseBoolean(uncompressedStateString);

        try {
            // A missing Port reaches parseInt as null and throws NumberFormatException. The
            // message is then logged and dropped.
            handleResponseData(peerFileId, peerAddress, Integer.parseInt(peerPort), isUncompressed);
        } catch (NumberFormatException exception) {
            aLogger.warn(P2PErrorCodes.EC_B2_00B,
                    "Unexpected peer port number: " + exception.getMessage(), exception);
        }
    }

    /**
     * Handles response data for requests to find peers who have files.
     *
     * @param peerFileId
     *          the file Id of the file the peer has
     *
     * @param peerAddress
     *          the address of the peer
     *
     * @param peerPort
     *          the port to which to connect to the peer
     *
     * @param isUncompressed
     *          whether the response contains data for the uncompressed file or not
     */
    synchronized void handleResponseData(final String peerFileId,
            final String peerAddress,
            final int peerPort,
            final boolean isUncompressed) {
        // Only the first matching request in the list is served. Once it is set, later responses
        // for that id are dropped here, even if another request for the same id is still waiting.
        for (PeerFileRequestInfo peerFileRequestInfo : aOutstandingRequests) {
            if (peerFileRequestInfo.getFileId().equals(peerFileId)) {
                if (peerFileRequestInfo.isPeerServerSet()) {
                    // Don't set again...
                    return;
                }

                peerFileRequestInfo.setPeerServer(peerAddress, peerPort, isUncompressed);
                String isUncompressedString = isUncompressed ? " (uncompressed)" : " (compressed)";
                aLogger.debug("Received response from: " + peerAddress + ":" + peerPort
                    + " for file: " + peerFileId + isUncompressedString);
                notifyAll(); // Wake up all those sleeping in wait() for this.
                break;
            }
        }
    }

    /**
     * Run through all outstanding file requests and update those which have timed out.
     */
    synchronized void checkAllOutstandingRequests() {
        // Example: at now=10000 the limit is 8000, so a request created at 7999 is timed out.
        final long timeLimit = System.currentTimeMillis() - PEER_FINDER_TIMEOUT;

        for (PeerFileRequestInfo peerFileRequestInfo : aOutstandingRequests) {
            long timestamp = peerFileRequestInfo.getTimestamp();
            if (timestamp < timeLimit) {
                peerFileRequestInfo.setTimedout();
            }
        }
        // Waiters are woken on every tick. Those still pending recheck their flags and wait again.
        notifyAll(); // Wake up all those sleeping in wait() for this.
    }

    @Override
    public void messageReceived(final ReceivedMessage receivedMessage) {
        Properties messageContents = receivedMessage.getMessageContents();
        String messageType = messageContents.getProperty("MessageType");
        // The blacklist is matched against the Address property in the message body. A message
        // without it is never treated as blacklisted.
        String localPeerAddress = messageContents.getProperty("Address");

        if (isBlackListed(localPeerAddress)) {
            aLogger.debug("Ignoring response from blacklisted server: " + localPeerAddress);
        } else if ("HasFile".equals(messageType)) {
            handleHaveFile(messageContents);
        }
    }

    /**
     * Determine if an address has been blacklists as this host cannot be used to download Blobs
     *
     * @param address
     *          the address to inspect
     * @return true if the address is blacklisted
     */
    synchronized boolean isBlackListed(final String address) {
        return aBlackListedAddresses.contains(address);
    }

    /**
     * Actual implementation of class containing the information needed for a P2P
     * file request.
     *
     */
    static class PeerFileRequestInfo {
        private final String aFileId; // The ID of the file we're looking for
        private final long aTimestamp;
        private boolean aTimedout;

        private String aPeerAddress;
        private boolean aIsUncompressed;
        private int aPeerPort;

        /**
         * Constructor.
         *
         * @param fileId
         *          the file ID of the file to find.
         */
        PeerFileRequestInfo(final String fileId) {
            aFileId = fileId;
            aTimestamp = System.currentTimeMillis();
            aTimedout = false;
            aPeerAddress = null;
            // -1 marks no port yet. isPeerServerSet needs a non-null address and a port of 0 or
            // more.
            aPeerPort = -1;
            aIsUncompressed = false;
        }

        /**
         * Gets the file ID of the file.
         *
         * @return the file ID.
         */
        String getFileId() {
            return aFileId;
        }

        /**
         * Gets the timestamp for when this request was created.
         *
         * @return the timestamp.
         */
        long getTimestamp() {
            return aTimestamp;
        }

        /**
         * Indicates if the request has timed out.
         *
         * @return true if timed out else false.
         */
        boolean isTimedout() {
            return aTimedout;
        }

        /**
         * Marks the request as timed out.
         */
        void setTimedout() {
            aTimedout = true;
        }

        /**
         * Sets peer server. Should be assigned only once.
         *
         * @param peerServerAddress
         *          the address of the peer.
         * @param peerServerPort
         *          the port of the peer.
         *
         * @param isUncompressed
         *          whether or not the data in the response was for the
         *          uncompressed or compressed variant of the file.
         *
         */
        void setPeerServer(final String peerServerAddress,
            final int peerServerPort,
            final boolean isUncompressed) {

            aPeerAddress = peerServerAddress;
            aPeerPort = peerServerPort;
            aIsUncompressed = isUncompressed;
        }

        /**
         * Get the address of the peer.
         *
         * @return the address.
         */
        String getPeerAddress() {
            return aPeerAddress;
        }

        /**
         * Indicates if the peer information has been set.
         *
         * @return <code>true</code> if it has otherwise <code>false</code>.
         */
        boolean isPeerServerSet() {
            if (aPeerAddress != null && aPeerPort > -1) {
                return true;
            }
            return false;
        }

        /**
         * Whether or not the response is for the uncompressed or compressed variant of
         * the requested file.
         *
         * @return whether or not the file is in uncompressed in state.
         */
        boolean isUncompressed() {
            return aIsUncompressed;
        }

        /**
         * Gets the port.
         *
         * @return the port
         */
        int getPeerPort() {
            return aPeerPort;
        }
    }
}
