package com.sonyericsson.cs.ma3.common.data.serviceclient;

import java.io.Serializable;

/**
 * A file of a service: one version of a server file, with its content reference, type, security
 * option, texts and properties.
 */
public class DataFile implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The server id of the file. */
    public long aFileId;

    /** The server id of this version of the file. */
    public long aFileVersionId;

    /** The name of this version. */
    public String aFileVersionName;

    /** The name of the file. */
    public String aFileName;

    /** The tag of the security option of the file. */
    public String aFileSecurityOptionTag;

    /** The tag of the type of the file. */
    public String aFileTypeTag;

    /** The server id of the content of the file. */
    public long aFileContentInfoId;

    /** The length of the content, in bytes. */
    public long aFileContentLength;

    /** When the file was last updated on the server. */
    public long aFileLastUpdated;

    /** When this version was last updated on the server. */
    public long aFileVersionLastUpdated;

    /** The presentation text of the file. */
    public String aFilePresentation;

    /** The description of the file. */
    public String aFileDescription;

    /** The release notes of the file. */
    public String aFileReleaseNotes;

    /** The properties of the file. */
    public DataFileProperty[] aFileProperties;

    /**
     * Creates a file.
     *
     * @param pFileId the server id of the file
     * @param pFileVersionId the server id of this version of the file
     * @param pFileVersionName the name of this version
     * @param pFileName the name of the file
     * @param pFileSecurityOptionTag the tag of the security option of the file
     * @param pFileTypeTag the tag of the type of the file
     * @param pFileContentInfoId the server id of the content of the file
     * @param pFileContentLength the length of the content, in bytes
     * @param pFileLastUpdated when the file was last updated on the server
     * @param pFileVersionLastUpdated when this version was last updated on the server
     * @param pFilePresentation the presentation text of the file
     * @param pFileDescription the description of the file
     * @param pFileReleaseNotes the release notes of the file
     * @param pFileProperties the properties of the file
     */
    public DataFile(long pFileId, long pFileVersionId, String pFileVersionName, String pFileName,
            String pFileSecurityOptionTag, String pFileTypeTag, long pFileContentInfoId,
            long pFileContentLength, long pFileLastUpdated, long pFileVersionLastUpdated,
            String pFilePresentation, String pFileDescription, String pFileReleaseNotes,
            DataFileProperty[] pFileProperties) {
        aFileId = pFileId;
        aFileVersionId = pFileVersionId;
        aFileVersionName = pFileVersionName;
        aFileName = pFileName;
        aFileSecurityOptionTag = pFileSecurityOptionTag;
        aFileTypeTag = pFileTypeTag;
        aFileContentInfoId = pFileContentInfoId;
        aFileContentLength = pFileContentLength;
        aFileLastUpdated = pFileLastUpdated;
        aFileVersionLastUpdated = pFileVersionLastUpdated;
        aFilePresentation = pFilePresentation;
        aFileDescription = pFileDescription;
        aFileReleaseNotes = pFileReleaseNotes;
        aFileProperties = pFileProperties;
    }

    /**
     * @return the server id of this version of the file
     */
    public long getFileVersionId() {
        return aFileVersionId;
    }

    /**
     * @return the name of this version
     */
    public String getFileVersionName() {
        return aFileVersionName;
    }

    /**
     * @return the name of the file
     */
    public String getFileName() {
        return aFileName;
    }

    /**
     * @return the tag of the type of the file
     */
    public String getFileTypeTag() {
        return aFileTypeTag;
    }

    /**
     * @return the server id of the content of the file
     */
    public long getFileContentInfoId() {
        return aFileContentInfoId;
    }

    /**
     * @return the length of the content, in bytes
     */
    public long getFileContentLength() {
        return aFileContentLength;
    }

    /**
     * @return the presentation text of the file
     */
    public String getFilePresentation() {
        return aFilePresentation;
    }

    /**
     * @return the description of the file
     */
    public String getFileDescription() {
        return aFileDescription;
    }

    /**
     * @return the properties of the file
     */
    public DataFileProperty[] getFileProperties() {
        return aFileProperties;
    }
}
