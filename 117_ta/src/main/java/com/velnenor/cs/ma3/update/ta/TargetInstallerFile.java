/*
 * Holds the name, version and download URL of the installer's file entry, filled by XStream from
 * the file element of the installer XML; each getter returns an empty string in place of null.
 */
package com.velnenor.cs.ma3.update.ta;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * <p>
 * A TargetInstallerFile represents an element as described in the target-installer.xml.
 * </p>
 */
@XStreamAlias("file")
public class TargetInstallerFile {

    @XStreamAlias("name")
    private String aName;
    @XStreamAlias("version")
    private String aVersion;
    @XStreamAlias("url")
    private String aContentURL;

    /**
     * @return the name, or an empty string if it's null.
     */
    public String getName() {
        return (aName == null) ? "" : aName;
    }
    
    public void setName(String aName) {
        this.aName = aName;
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
    
    public void setURL(String aContentURL) {
        this.aContentURL = aContentURL;
    }
    
    @Override
    public String toString() {
        // Unlike the getters, this prints the raw fields, so absent values appear as "null"; for
        // example a file with only the name x prints name:x, version:null and url:null on separate
        // lines.
        StringBuilder sb = new StringBuilder();
        sb.append("name:");
        sb.append(aName);
        sb.append("\nversion:");
        sb.append(aVersion);
        sb.append("\nurl:");
        sb.append(aContentURL);
        return sb.toString();
    }
}
