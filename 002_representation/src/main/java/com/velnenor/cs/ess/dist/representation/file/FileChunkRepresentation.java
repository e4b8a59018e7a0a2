/*
 * Describes one chunk of a file for XML output: its sequence number as an attribute, and its size
 * and a link to fetch it as child elements. JAXB builds instances through the protected
 * no-argument constructor and sets the final fields reflectively, while code builds them through
 * the three-argument constructor; there are no setters. Equality and hash code cover all three
 * fields, so FileChunkListRepresentation, which skips chunks its list already contains, treats
 * chunks with the same number, link and size as one.
 */
package com.velnenor.cs.ess.dist.representation.file;

import com.velnenor.cs.ess.dist.representation.Link;
import com.velnenor.cs.ess.dist.representation.Representation;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.Objects;

@XmlRootElement(name = "file-chunk")
@XmlType(propOrder = {"aChunkNumber", "aSize", "aLink"})
public class FileChunkRepresentation extends Representation {

    @XmlElement(name = "link")
    private final Link aLink;
    @XmlElement(name = "size")
    private final Long aSize;
    @XmlAttribute(name = "number")
    private final Long aChunkNumber;

    protected FileChunkRepresentation() {
        //For JAXB
        aLink = null;
        aSize = null;
        aChunkNumber = null;
    }

    public FileChunkRepresentation(Link pLink, Long pSize, Long pChunkNumber) {
        aLink = pLink;
        aSize = pSize;
        aChunkNumber = pChunkNumber;
    }

    /**
     * Gets the size of this file chunk.
     * 
     * @return the size of the file chunk.
     */
    public Long getSize() {
        return aSize;
    }

    /**
     * Gets the link to fetch the file chunk.
     * 
     * @return the self link to the file chunk
     */
    public Link getLink() {
        return aLink;
    }
    
    /**
     * Gets the chunk number.
     * 
     * @return the chunk number
     */
    public Long getChunkNumber() {
        return aChunkNumber;
    }
    
    @Override
    public String toString() {
        return "FileChunkRepresentation [getSize()=" + getSize() + ", getLink()=" + getLink() + ", getChunkNumber()=" +
                getChunkNumber() + "]";
    }
    
    @Override
    public int hashCode() {
        return Objects.hash(aChunkNumber, aLink, aSize);
    }
    
    @Override
    public boolean equals(Object pObj) {
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // plain chunk, even when every field matches.
        if (pObj == null || getClass() != pObj.getClass()) {
            return false;
        }
        
        FileChunkRepresentation vOther = (FileChunkRepresentation) pObj;
        return Objects.equals(aChunkNumber, vOther.aChunkNumber) &&
                Objects.equals(aLink, vOther.aLink) &&
                Objects.equals(aSize, vOther.aSize);
    }
}
