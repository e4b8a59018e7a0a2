package com.velnenor.cs.ma.fc.p2p.fileinfo;

import com.velnenor.cs.ma.fc.p2p.message.MessageKeys;
import com.velnenor.cs.ma.fc.p2p.message.PropertiesCoder;

import java.util.Properties;

/**
 * Contains information about a file request
 */
public class FileRequestInfo {
    private final String aRequestType;
    private final String aFileId;
    private final long aPosition;

    /**
     * Creates a file download request from a fileId
     */
    public FileRequestInfo(String fileId, long position) {
        // The type is fixed so that isValid accepts requests built this way as long as fileId is
        // non-null and position is at least 0.
        aRequestType = "FileDownload";
        aFileId = fileId;
        aPosition = position;
    }

    /**
     * Creates a request property from broadcast message
     *
     * @param properties the received message properties
     */
    public FileRequestInfo(Properties properties) {
        aRequestType = properties.getProperty(MessageKeys.MESSAGE_TYPE);
        aFileId = properties.getProperty(MessageKeys.FILE_ID);
        // A missing position defaults to -1, the same value an unparsable one gets, so isValid
        // rejects both.
        String position = properties.getProperty(MessageKeys.POSITION, "-1");
        long pos;
        try {
            pos = Long.parseLong(position);
        } catch (NumberFormatException e) {
            pos = -1;
        }
        aPosition = pos;
    }

    /**
     * Creates a request property from a serialized format.
     *
     * @param p2pMessage The byteArray containing the info
     */
    public FileRequestInfo(byte[] p2pMessage) {
        // A malformed payload gives empty or partial properties rather than an exception, which
        // leaves isValid false.
        this(PropertiesCoder.decodeBytes(p2pMessage));
    }

    public String getFileId() {
        return aFileId;
    }

    public long getPosition() {
        return aPosition;
    }

    /**
     * Validates the object to check if all mandatory properties are set
     */
    public boolean isValid() {
        // Requires the download type, a file id and a position of 0 or more; -1 marks a missing or
        // unparsable position.
        if ( "FileDownload".equals(aRequestType)
            && aFileId != null
            && aPosition > -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stores the properties
     */
    public Properties toProperties() {
        Properties properties = new Properties();
        properties.setProperty(MessageKeys.MESSAGE_TYPE, aRequestType);
        // Properties.setProperty throws on a null value, so a request with a null file id cannot
        // be serialized.
        properties.setProperty(MessageKeys.FILE_ID, aFileId);
        properties.setProperty(MessageKeys.POSITION, Long.toString(aPosition));
        return properties;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append(MessageKeys.MESSAGE_TYPE)
            .append("=")
            .append(aRequestType)
            .append(", ");
        sb.append(MessageKeys.FILE_ID)
            .append("=")
            .append(aFileId)
            .append(", ");
        sb.append(MessageKeys.POSITION)
            .append("=")
            .append(aPosition);
        return sb.toString();
    }
}
