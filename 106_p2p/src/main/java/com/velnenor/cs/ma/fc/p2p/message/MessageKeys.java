package com.velnenor.cs.ma.fc.p2p.message;

/**
 * Contains constants holding message names used in the P2P messages to be able to conform to the
 * protocol.
 */
public interface MessageKeys {

    /**
     * These key names are the wire format shared with peers; renaming one breaks interoperability.
     */
    public static final String MESSAGE_TYPE = "MessageType";
    public static final String POSITION = "Position";
    public static final String FILE_ID = "FileId";
    public static final String FILE_IS_UNCOMPRESSED = "FileIsUncompressed";
    public static final String ADDRESS = "Address";
    public static final String PORT = "Port";
}
