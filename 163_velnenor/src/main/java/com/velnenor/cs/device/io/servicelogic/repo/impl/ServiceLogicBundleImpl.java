/*
 * One bundle entry of a repo XML: a bundle element with child elements artifact-location, version
 * and symbolic-name, where the version is parsed by VersionConverter. Its identity is the symbolic
 * name alone.
 */
package com.velnenor.cs.device.io.servicelogic.repo.impl;

import com.velnenor.cs.device.io.servicelogic.repo.ServiceLogicBundle;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;

import java.net.URL;

import org.osgi.framework.Version;

@XStreamAlias("bundle")
public class ServiceLogicBundleImpl implements ServiceLogicBundle {

    @XStreamAlias("artifact-location")
    private String aArtifactLocation;
    
    @XStreamConverter(VersionConverter.class)
    @XStreamAlias("version")
    private Version aVersion;
    
    @XStreamAlias("symbolic-name")
    private String aSymbolicName;
    
    // XStream only
    private ServiceLogicBundleImpl() {}
    
    public ServiceLogicBundleImpl(String artifactLocation, Version version, String symbolicName) {
        super();
        this.aArtifactLocation = artifactLocation;
        this.aVersion = version;
        this.aSymbolicName = symbolicName;
    }
    
    public URL getArtifactURL() {
        // Resolved against the listing base URL from the preferences, not against the URL of the
        // repo that listed this bundle.
        return PathConverter.getInstance().getURLFromLocation(aArtifactLocation);
    }
    
    public String getArtifactLocation() {
        return aArtifactLocation;
    }

    @Override
    public String getSymbolicName() {
        return aSymbolicName;
    }

    @Override
    public Version getVersion() {
        return aVersion;
    }
    
    @Override
    public int hashCode() {
        // Hash and equality use only the symbolic name, so the same bundle at versions 1.0 and 2.0
        // counts as equal, and a HashSet would keep only one of them.
        return aSymbolicName.hashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ServiceLogicBundleImpl) {
            return aSymbolicName.equals(((ServiceLogicBundleImpl)obj).getSymbolicName());
        } else {
            return false;
        }
    }
    
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(getSymbolicName());
        sb.append(":");
        // Version prints all three numbers, so symbolic name demo.bundle with version 1.2 prints
        // demo.bundle:1.2.0.
        sb.append(getVersion().toString());
        return sb.toString();
    }

}
