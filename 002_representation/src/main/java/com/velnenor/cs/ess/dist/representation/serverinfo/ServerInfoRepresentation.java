package com.velnenor.cs.ess.dist.representation.serverinfo;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.Objects;

/**
 * Contains information regarding the server. Used as a response to server status requests.
 */
@XmlRootElement(name = "serverinfo")
@XmlType(propOrder = {"aEnvironmentName", "aEnvironmentClass", "aProjectVersion", "aCommitId", "aBuildTime"})
public class ServerInfoRepresentation {

    // Fields are read by JAXB directly, so no setters are needed despite being final.
    @XmlElement(name = "environmentname")
    private final String aEnvironmentName;
    @XmlElement(name = "environmentclass")
    private final String aEnvironmentClass;
    @XmlElement(name = "projectversion")
    private final String aProjectVersion;
    @XmlElement(name = "commitid")
    private final String aCommitId;
    @XmlElement(name = "buildtime")
    private final String aBuildTime;

    // JAXB needs a no-arg constructor; it then fills the final fields reflectively on unmarshal,
    // so they are not really null afterwards.
    protected ServerInfoRepresentation() {
        aEnvironmentName = null;
        aEnvironmentClass = null;
        aProjectVersion = null;
        aCommitId = null;
        aBuildTime = null;
    }

    /**
     * Creates a ServerInfoRepresentation for the given properties.
     *
     * @param pEnvironmentName The environment name of the deployment.
     * @param pEnvironmentClass The environment class (EC) of the deployment.
     * @param pProjectVersion The project version (PV) of the deployment.
     * @param pCommitId The commit ID of the deployment.
     * @param pBuildTime The build time of the deployment.
     */
    public ServerInfoRepresentation(String pEnvironmentName, String pEnvironmentClass, String pProjectVersion,
            String pCommitId, String pBuildTime) {
        // All values are stored as given; any of them may be null, and equals and hashCode handle
        // null.
        aEnvironmentName = pEnvironmentName;
        aEnvironmentClass = pEnvironmentClass;
        aProjectVersion = pProjectVersion;
        aCommitId = pCommitId;
        aBuildTime = pBuildTime;
    }

    /**
     *
     * @return environment name
     */
    public String getEnvironmentName() {
        return aEnvironmentName;
    }

    /**
     *
     * @return environment class
     */
    public String getEnvironmentClass() {
        return aEnvironmentClass;
    }

    /**
     *
     * @return project version
     */
    public String getProjectVersion() {
        return aProjectVersion;
    }

    /**
     *
     * @return commit ID
     */
    public String getCommitID() {
        return aCommitId;
    }

    /**
     *
     * @return build time
     */
    public String getBuildTime() {
        return aBuildTime;
    }

    @Override
    public String toString() {
        // Field names here start with the "a" prefix and separators are inconsistent; this text is
        // for logs only, so nothing should parse it.
        return "ServerInfoRepresentation [aEnvironmentName=" + aEnvironmentName + ",aEnvironmentClass=" + aEnvironmentClass +
                "aProjectVersion =" + aProjectVersion + ",aCommitID =" + aCommitId + ",aBuildTime =" + aBuildTime + "]";
    }

    @Override
    public int hashCode() {
        // Must use the same fields as equals so equal objects hash alike.
        return Objects.hash(aBuildTime, aCommitId, aEnvironmentClass, aEnvironmentName, aProjectVersion);
    }

    @Override
    public boolean equals(Object pObj) {
        // Exact class match means subclasses are never equal to this type.
        if (pObj == null || getClass() != pObj.getClass()) {
            return false;
        }
        ServerInfoRepresentation vOther = (ServerInfoRepresentation) pObj;
        return Objects.equals(aBuildTime, vOther.aBuildTime)
            && Objects.equals(aCommitId, vOther.aCommitId)
            && Objects.equals(aEnvironmentClass, vOther.aEnvironmentClass)
            && Objects.equals(aEnvironmentName, vOther.aEnvironmentName)
            && Objects.equals(aProjectVersion, vOther.aProjectVersion);
    }
}
