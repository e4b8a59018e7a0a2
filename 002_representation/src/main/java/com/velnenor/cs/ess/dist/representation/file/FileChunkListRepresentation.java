package com.velnenor.cs.ess.dist.representation.file;

import com.velnenor.cs.ess.dist.representation.Representation;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElementRef;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@XmlRootElement(name = "file-chunks")
@XmlType(propOrder = {"aFiles", "aContentId"})
public class FileChunkListRepresentation extends Representation {

    // The list is created here and never replaced, so JAXB and addFileChunkRepresentation fill the
    // same instance.
    @XmlElementRef
    private final List<FileChunkRepresentation> aFiles = new ArrayList<>();
    @XmlAttribute(name = "content-id", required = true)
    private final Long aContentId;
    
    // This leaves the content id null until JAXB sets it, even though the attribute is marked
    // required.
    protected FileChunkListRepresentation() {
        //For JAXB
        aContentId = null;
    }
    
    public FileChunkListRepresentation(Long pContentId) {
        aContentId = pContentId;
    }

    /**
     * Add a {@link FileChunkRepresentation FileChunkRepresentation} to a {@code com.velnenor.cs.ess.dist.representation.file.FileChunkListRepresentation 
     * FileChunkListRepresentation}
     * 
     * @param pFiles
     *            a {@code FileChunkRepresentation FileChunkRepresentation} to add to the {@code FileChunkListRepresentation
     *            FileChunkListRepresentation}
     */
    public void addFileChunkRepresentation(FileChunkRepresentation pFiles) {
        // Duplicates are decided by equals, so two chunks with the same number, link and size are
        // stored once, while a chunk with the same number but a different size is added again.
        if (!aFiles.contains(pFiles)) {
            aFiles.add(pFiles);
        }
    }

    /**
     * Gives the list of file chunks.
     * 
     * @return a list containing all the file chunks
     */
    public List<FileChunkRepresentation> getFiles() {
        // This returns the live backing list, so callers can add entries directly and skip the
        // duplicate check.
        return aFiles;
    }
    
    /**
     * @return The id of the content that chunk list is for.
     */
    public Long getContentId() {
        return aContentId;
    }
    
    @Override
    public String toString() {
        return "FileChunkListRepresentation [getFiles()=" + getFiles() + ", getContentId()=" + getContentId() + "]";
    }

    @Override
    public int hashCode() {
        return Objects.hash(aContentId, aFiles);
    }
    
    @Override
    public boolean equals(Object pObj) {
        if (pObj == null || getClass() != pObj.getClass()) {
            return false;
        }
        
        FileChunkListRepresentation vOther = (FileChunkListRepresentation) pObj;
        return Objects.equals(aContentId, vOther.aContentId) &&
                Objects.equals(aFiles, vOther.aFiles);
    }
}
