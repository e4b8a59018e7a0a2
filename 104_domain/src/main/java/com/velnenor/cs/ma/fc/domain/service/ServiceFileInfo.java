package com.velnenor.cs.ma.fc.domain.service;

import com.velnenor.cs.ma.fc.domain.blob.FileContentId;

/**
 * File info tied to one service. Identity adds the service file key to the base file identity.
 */
public class ServiceFileInfo extends FileInfo {

    /**
     * Property unique for service context. Used in Service Config and mapping information
     * represents one blob file as part of one service.
     */
    private final String aFileKeyString;

    private final String aVersion;

    private final String aFileName;

    public ServiceFileInfo(FileContentId pFileContentId, String pFileId, String pFileKeyString,
            String pFileName, String pVersion, long pSize) {
        super(pFileContentId, pFileId, pSize);
        this.aFileKeyString = pFileKeyString;
        this.aVersion = pVersion;
        this.aFileName = pFileName;
    }

    public String getVersion() {
        return aVersion;
    }

    /**
     *
     * @return the unique file key string within the service context
     */
    public String getFileKeyString() {
        return this.aFileKeyString;
    }

    /**
     *
     * @return name of file as represented in EVE.
     */
    public String getName() {
        return this.aFileName;
    }

    public FileInfo createFileInfo() {
        // Drops the service-specific key, name and version and keeps the content id, file id, size
        // and local storage directory.
        return new FileInfo(getFileContentId(), getFileId(), getSize(), aLocalStorageDir);
    }



    /**
     * Creates a user friendly presentation string of the object.
     *
     * E.g. &quot;FILE_TEST: 123ABC V1.0&quot;
     *
     * @return A user friendly string or null if there is not enough information to create a user
     *         friendly string
     */
    public String toUserFriendlyString() {
        // Needs both file id and version to be non-null. When both are empty there is nothing
        // useful to show.
        if (getVersion().isEmpty() && getFileId().isEmpty()) {
            return null;
        }

        final StringBuilder vStrBldr = new StringBuilder(getFileKeyString());
        vStrBldr.append(": ");
        // Only a separator is added between the two parts. An id "123ABC" with version "V1.0"
        // gives "KEY: 123ABC V1.0", and a version alone gives "KEY: V1.0".
        if (!getFileId().isEmpty()) {
            vStrBldr.append(getFileId());
        }
        if (!getVersion().isEmpty()) {
            if (!getFileId().isEmpty()) {
                vStrBldr.append(" ");
            }
            vStrBldr.append(getVersion());
        }
        return vStrBldr.toString();
    }


    /**
     * see {@link Object#hashCode()}
     *
     * @return hash
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        // Includes the file key so that hashing stays consistent with equals, which compares it.
        int result = super.hashCode();
        result =
            prime * result + ((this.aFileKeyString == null) ? 0 : this.aFileKeyString.hashCode());
        return result;
    }



    /**
     * see {@link Object#equals(Object)}
     *
     * @param pObj
     *            to compare against
     * @return true if equal, false otherwise
     */
    @Override
    public boolean equals(Object pObj) {

        if (this == pObj) {
            return true;
        }

        // The base check runs first and is assumed to reject null, because pObj.getClass() below
        // would otherwise throw.
        if (!super.equals(pObj)) {
            return false;
        }
        // An exact class match keeps equality symmetric with base FileInfo objects and with
        // subclasses.
        if (getClass() != pObj.getClass()) {
            return false;
        }
        ServiceFileInfo other = (ServiceFileInfo) pObj;
        if (this.aFileKeyString == null) {
            if (other.aFileKeyString != null) {
                return false;
            }
        } else if (!this.aFileKeyString.equals(other.aFileKeyString)) {
            return false;
        }
        return true;
    }



    /**
     * see {@link Object#toString()}
     *
     * @return to-string
     */
    @Override
    public String toString() {
        return "ServiceFileInfo [aFileContentId=" + super.getFileContentId() + ", getLocalFile()="
            + this.getLocalFile() + "]";
    }

}
