package com.velnenor.cs.ess.dist.representation.file;

import com.velnenor.cs.ess.dist.representation.Link;
import com.velnenor.cs.ess.dist.representation.Representation;
import com.velnenor.cs.ess.shared.service.ReleaseState;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.Objects;

@XmlRootElement(name = "file-resource")
@XmlType(propOrder = {"aFileKey", "aName", "aSize", "aLink", "aFileId", "aFileVersion", 
                "aReleaseState", "isGzipped"})
public class FileResourceRepresentation extends Representation {

    @XmlElement(name = "name", required = true)
    private final String aName;
    @XmlElement(name = "link", required = true)
    private final Link aLink;
    @XmlElement(name = "plain-size", required = true)
    private final Long aSize;
    @XmlElement(name = "file-key", required = true)
    private final String aFileKey;
    @XmlAttribute(name = "content-id", required = true)
    private final Long aContentId;
    @XmlElement(name = "file-id", required = true)
    private final String aFileId;
    @XmlElement(name = "file-version", required = true)
    private final String aFileVersion;
    @XmlElement(name = "release-state", required = true)
    private final ReleaseState aReleaseState;
    // This is a primitive, so it reads as false when the gzipped element is absent.
    @XmlElement(name = "gzipped", required = false)
    private final boolean isGzipped;

    // Unlike the other representations this no-argument constructor is public, so any caller can
    // build an all-null instance.
    public FileResourceRepresentation() {
        //For JAXB
        aName = null;
        aLink = null;
        aSize = null;
        aFileKey = null;
        aContentId = null;
        aFileId = null;
        aFileVersion = null;
        aReleaseState = null;
        isGzipped = false;
    }

    public FileResourceRepresentation(String pName, Link pLink, Long pSize,
            String pFileKey, Long pContentId, String pFileId, String pFileVersion,
            ReleaseState pReleaseState, boolean pIsGzipped) {

        aName = pName;
        aLink = pLink;
        aSize = pSize;
        aFileKey = pFileKey;
        aContentId = pContentId;
        aFileId = pFileId;
        aFileVersion = pFileVersion;
        aReleaseState = pReleaseState;
        isGzipped = pIsGzipped;
    }

    /**
     * Gets the size of the file.
     * 
     * @return the file size.
     */
    public Long getSize() {
        return aSize;
    }

    /**
     * Gets the key of the file. 
     * 
     * @return the file key
     */
    public String getFileKey() {
        return aFileKey;
    }

    /**
     * Gets the name of the file.
     * 
     * @return the name of the file
     */
    public String getName() {
        return aName;
    }

    /**
     * Gets the link of the file resource.
     * 
     * @return the self link to the file resource
     */
    public Link getLink() {
        return aLink;
    }
    
    /**
     * Get ID of content the file resource belongs to.
     * 
     * @return the id of the content the file resource belongs to
     */
    public Long getContentId() {
        return aContentId;
    }
    
    public String getFileId() {
        return aFileId;
    }
    
    public String getFileVersion() {
        return aFileVersion;
    }

    /**
     * Get the release state of the file resource.
     * 
     * @return the release state of the file resource.
     */
    public ReleaseState getReleaseState() {
        return aReleaseState;
    }
    
    /**
     * Gets whether the distributed file is gzipped or not.
     * 
     * @return whether gzipped or not
     */
    public boolean isGzipped() {
        return isGzipped;
    }

    @Override
    public String toString() {
        // The label getFileType() prints the file key, and file id, version and gzipped are not
        // printed at all.
        return "FileResourceRepresentation [getName()=" + getName() + ", getSize()=" + getSize() +
                ", getFileType()=" + getFileKey() + ", getLink()=" + getLink() +
                ", getContentId()=" + getContentId() + "getReleaseState()=" + getReleaseState() + "]";
    }
    
    @Override
    public int hashCode() {
        // The gzipped flag is left out of both hashCode and equals, so two resources differing
        // only in compression compare equal.
        return Objects.hash(aContentId, aFileId, aFileKey, aFileVersion, aLink, aName, aReleaseState,
                aSize);
    }
    
    @Override
    public boolean equals(Object pObj) {
        if (pObj == null || getClass() != pObj.getClass()) {
            return false;
        }

        FileResourceRepresentation vOther = (FileResourceRepresentation) pObj;
        return Objects.equals(aContentId, vOther.aContentId) && Objects.equals(aFileId, vOther.aFileId) && 
                Objects.equals(aFileKey, vOther.aFileKey) && Objects.equals(aFileVersion, vOther.aFileVersion) && 
                Objects.equals(aLink, vOther.aLink) && Objects.equals(aName, vOther.aName) && 
                Objects.equals(aReleaseState, vOther.aReleaseState) && Objects.equals(aSize, vOther.aSize);
    }

}
