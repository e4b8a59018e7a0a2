package com.velnenor.cs.ma.fc.p2p.internal;

import com.sonyericsson.cs.logging.ErrorCode;

/**
 * Each constant name is used as the logged error code, so renaming one changes what is written to
 * the logs; the numbering has gaps, so the order carries no meaning.
 */
public enum P2PErrorCodes implements ErrorCode {
    // B2 prefix converted to HEX

    /**
     * Failed to open port with default value, using ephemeral port instead. First parameter is: the
     * port that failed to open, followed by the port that will be used instead.
     */
    EC_B2_000,
    /**
     * Failed to open port with configured value, using default port instead; First parameter is:
     * the port that failed to open, followed by the port value that will be used instead.
     */
    EC_B2_001,
    /**
     * Failed to read the received message from the network. The first parameter is the exception
     * message.
     */
    EC_B2_002,
    /**
     * Failed to send a keep alive message to multicast group, zone sync failover may be trigger
     * while there are peers. First parameter is exception message.
     */
    EC_B2_003,
    /**
     * Failed to send Want-File message when trying to request file, the peer connect request will
     * be ignored.
     */
    EC_B2_004,
    /**
     * Failed to connect to peer for download, first and second parameters are file contents id and
     * peer ip address.
     */
    EC_B2_005,

    /**
     * Received unknown/invalid message, first parameter is the message key.
     */
    EC_B2_006,
    /**
     * Failed to decode a message from its byte representation.
     */
    EC_B2_009,
    /**
     * Failed to encode a message to its byte representation.
     */
    EC_B2_00A,
    /**
     * P2P failed to start peer to peer, probably because the network interface is down.
     */
    EC_B2_00B,
    /**
     * P2P Initialized successful.
     */
    EC_B2_00C,
    /**
     * Empty message received, or timeout/IO error when waiting for messages.
     */
    EC_B2_00E,
    /**
     * P2P cant monitor group when receiving own messages isn't enabled.
     */
    EC_B2_00F,
    /**
     * Failed to send a ping message to the group.
     */
    EC_B2_010,
    /**
     * P2P Exception received while handling received messages. First parameter is exception
     * message.
     */
    EC_B2_011,
    /**
     * Failed to resume download for peer to peer channel.
     */
    EC_B2_012,
    /**
     * Failed to handle DownloadIsComplete message.
     */
    EC_B2_013
}
