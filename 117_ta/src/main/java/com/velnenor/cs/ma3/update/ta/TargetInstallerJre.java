/*
 * Holds the Java runtime version, update and download URL from the jre element of the installer
 * XML, with getters that return an empty string in place of null.
 */
package com.velnenor.cs.ma3.update.ta;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * <p>
 * A TargetInstallerJre represents an element as described in the target-installer.xml.
 * </p>
 */
@XStreamAlias("jre")
public class TargetInstallerJre {

    @XStreamAlias("version")
    private String aVersion;
    @XStreamAlias("update")
    private String aUpdate;
    @XStreamAlias("url")
    private String aContentURL;
    
    public String getVersion() {
        return (aVersion == null) ? "" : aVersion;
    }
    
    public void setVersion(String aVersion) {
        this.aVersion = aVersion;
    }
    
    public String getUpdate() {
        return (aUpdate == null) ? "" : aUpdate;
    }
    
    public void setUpdate(String aUpdate) {
        this.aUpdate = aUpdate;
    }
    
    public String getURL() {
        return (aContentURL == null) ? "" : aContentURL;
    }
    
    public void setURL(String aContentURL) {
        this.aContentURL = aContentURL;
    }
    
    @Override
    public String toString() {
        // Prints the raw fields after a label and a space, so absent values show as "null" rather
        // than the empty strings the getters give.
        StringBuilder sb = new StringBuilder();
        sb.append("version: ");
        sb.append(aVersion);
        sb.append("\nupdate: ");
        sb.append(aUpdate);
        sb.append("\nurl: ");
        sb.append(aContentURL);
        return sb.toString();
    }

}
