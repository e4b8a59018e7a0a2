package com.velnenor.cs.ma3.update.ta;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.io.File;

/**
 * <p>
 * A TargetApplicationFile represents an element as described in the target-application.xml.
 * It contains name, path, version, size and content URL attributes.
 * </p>
 */
@XStreamAlias("file")
public class TargetApplicationFile {

    @XStreamAlias("name")
    private String aName;
    @XStreamAlias("path")
    private String aPath;
    @XStreamAlias("version")
    private String aVersion;
    @XStreamAlias("url")
    private String aContentURL;
    /**
     * Never written to or read from XML, so a parsed file always has aDelete false until setDelete
     * is called.
     */
    @XStreamOmitField
    private boolean aDelete = false;
    /**
     * Stays 0 when the XML has no size element.
     */
    @XStreamAlias("size")
    private long aSize;

    /**
     * Creates a target file representation.
     * 
     * @param aName the file name
     * @param aPath the file path
     * @param aVersion the file version
     * @param aContentURL the file's content URL
     */
    public TargetApplicationFile(String aName, String aPath, String aVersion, String aContentURL) {
        this(aName, aPath, aVersion);
        this.aContentURL = aContentURL;
    }
    
    public TargetApplicationFile(String aName, String aPath, String aVersion) {
        super();
        this.aName = aName;
        this.aPath = aPath;
        this.aVersion = aVersion;
    }
    
    /**
     * A name and path with no version marks the file for deletion.
     */
    public TargetApplicationFile(String aName, String aPath) {
        this(aName, aPath, null);
        this.aDelete = true;
    }

    /**
     * @return the name, or an empty string if it's null.
     */
    public String getName() {
        return (aName == null) ? "" : aName;
    }
    
    public void setName(String aName) {
        this.aName = aName;
    }
    
    /**
     * @return path, or an empty string if it's null.
     */
    public String getPath() {
        return (aPath == null) ? "" : aPath;
    }

    public void setPath(String aPath) {
        this.aPath = aPath;
    }
    
    public String getVersion() {
        return (aVersion == null) ? "" : aVersion;
    }
    
    public void setVersion(String aVersion) {
        this.aVersion = aVersion;
    }
    
    public String getURL() {
        return (aContentURL == null) ? "" : aContentURL;
    }
    
    public boolean doDelete() {
        return aDelete;
    }
    
    public void setDelete(boolean aDelete) {
        this.aDelete = aDelete;
    }
    
    public long getSize() {
        return aSize;
    }
    
    public void setSize(long aSize) {
        this.aSize = aSize;
    }

    public void setURL(String aContentURL) {
        this.aContentURL = aContentURL;
    }
    
    /**
     * Creates the full path name of the file, path, filename and separators
     * (i.e. slash).
     * 
     * @return a String representing the file structure 
     */
    public String computeFilePath() {
        String filePath = "";
        if (aPath != null && !aPath.isEmpty()) {
            filePath = filePath.concat(aPath + File.separator);
        }
        filePath = filePath.concat(aName);
        return filePath;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("name:");
        sb.append(aName);
        sb.append("\nversion:");
        sb.append(aVersion);
        sb.append("\npath:");
        sb.append(aPath);
        sb.append("\nfilesize:");
        sb.append(aSize);
        sb.append("\nurl:");
        sb.append(aContentURL);
        return sb.toString();
    }
}
