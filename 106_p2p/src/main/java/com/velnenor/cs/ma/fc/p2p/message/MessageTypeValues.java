package com.velnenor.cs.ma.fc.p2p.message;

/**
 * Possible message types for UDP p2p messaging.
 */
public interface MessageTypeValues {

    /**
     * Identifier for messages in which requester asks if anyone has a certain file.
     */
    String MESSAGE_TYPE_WANT_FILE = "WantFile";

    /**
     * Identifier for messages in which a peer say "I have the requested file" when some nodes ask
     * for it.
     */
    String MESSAGE_TYPE_HAS_FILE = "HasFile";

    /**
     * Identifier for messages where the provider/requester informs each-other about download
     * progress.
     */
    String MESSAGE_TYPE_FILE_DOWNLOAD = "FileDownload";

    /**
     * Identifier for ping messages (used to check if the network is up and running)
     */
    String MESSAGE_TYPE_PING = "Ping";
}
