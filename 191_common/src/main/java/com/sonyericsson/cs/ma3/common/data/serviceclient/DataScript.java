package com.sonyericsson.cs.ma3.common.data.serviceclient;

import java.io.Serializable;

/**
 * A script (legacy service) as stored in the local database.
 */
public class DataScript implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long aScriptId;
    private final long aDomainId;
    private final String aScriptName;
    private final String aClientDescription;
    private final boolean aOnlineOnly;
    /** The version number of the script. */
    private final long aScriptVersionNumber;
    /** When the script was last updated on the server. */
    private final long aScriptLastUpdated;
    /** The software revision the script installs, <code>null</code> if not known. */
    private final String aRevision;
    /** The identifiers of the script. */
    public DataIdentifier[] aIdentifiers;
    /** The server id of the product identification formula of the script. */
    private final long aPidfId;
    private final String aDomainName;
    private final String aServiceName;
    private final boolean aTestScript;
    /** When the service was last modified on the server. */
    private final long aServiceLastModifiedDate;

    /**
     * Creates a script.
     *
     * @param pScriptId the server id of the script
     * @param pDomainId the server id of the domain
     * @param pScriptName the name of the script
     * @param pClientDescription the description for the client
     * @param pOnlineOnly if the script can only be run online
     * @param pScriptVersionNumber the version number of the script
     * @param pScriptLastUpdated when the script was last updated on the server
     * @param pRevision the software revision the script installs, <code>null</code> if not known
     * @param pIdentifiers the identifiers of the script
     * @param pPidfId the server id of the product identification formula of the script
     * @param pDomainName the name of the domain
     * @param pServiceName the name of the service (type)
     * @param pTestScript if the script is a test version
     * @param pServiceLastModifiedDate when the service was last modified on the server
     */
    public DataScript(long pScriptId, long pDomainId, String pScriptName, String pClientDescription,
            boolean pOnlineOnly, long pScriptVersionNumber, long pScriptLastUpdated, String pRevision,
            DataIdentifier[] pIdentifiers, long pPidfId, String pDomainName, String pServiceName,
            boolean pTestScript, long pServiceLastModifiedDate) {
        aScriptId = pScriptId;
        aDomainId = pDomainId;
        aScriptName = pScriptName;
        aClientDescription = pClientDescription;
        aOnlineOnly = pOnlineOnly;
        aScriptVersionNumber = pScriptVersionNumber;
        aScriptLastUpdated = pScriptLastUpdated;
        aRevision = pRevision;
        aIdentifiers = pIdentifiers;
        aPidfId = pPidfId;
        aDomainName = pDomainName;
        aServiceName = pServiceName;
        aTestScript = pTestScript;
        aServiceLastModifiedDate = pServiceLastModifiedDate;
    }

    public long getScriptId() {
        return aScriptId;
    }

    public long getDomainId() {
        return aDomainId;
    }

    public String getScriptName() {
        return aScriptName;
    }

    public String getClientDescription() {
        return aClientDescription;
    }

    public boolean isOnlineOnly() {
        return aOnlineOnly;
    }

    /**
     * @return when the script was last updated on the server
     */
    public long getScriptLastUpdated() {
        return aScriptLastUpdated;
    }

    public String getDomainName() {
        return aDomainName;
    }

    public String getServiceName() {
        return aServiceName;
    }

    public boolean isTestScript() {
        return aTestScript;
    }

    /**
     * @return when the service was last modified on the server
     */
    public long getServiceLastModifiedDate() {
        return aServiceLastModifiedDate;
    }
}
