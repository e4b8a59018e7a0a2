package com.velnenor.cs.ma3.update.ta;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * <p>
 * A TargetInstaller represents an immutable element in the target-installer.xml on the server that targets the 
 * Update::Installer.
 * </p>
 */
@XStreamAlias("target-installer")
public class TargetInstaller {
    /**
     * Has no setters, so values come only from XML parsing; getFile and getJre can return null
     * when their elements are missing.
     */
    @XStreamAlias("version")
    private String aVersion;
    @XStreamAlias("file")
    private TargetInstallerFile aTargetInstallerFile;
    @XStreamAlias("jre")
    private TargetInstallerJre aJre;
    
    /**
     * Gets the installer version.
     * 
     * @return the version as string, or empty string if null
     */
    public String getVersion() {
        return (aVersion == null) ? "" : aVersion;
    }
    
    /**
     * Gets the file section of this instance.
     * 
     * @return the file info
     */
    public TargetInstallerFile getFile() {
        return aTargetInstallerFile;
    }
    
    /**
     * Gets the Java section of this instance.
     * 
     * @return the Java info
     */
    public TargetInstallerJre getJre() {
        return aJre;
    }

}
