package com.sonyericsson.cs.ma3.common.data.serviceclient;

import java.io.Serializable;

/**
 * A script (service) as listed by the server, e.g. in the answer to a search for services.
 */
public class DataScriptListInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The server id of the script. */
    public long aScriptId;

    /** The server id of the domain of the script. */
    public long aDomainId;

    /** The name of the script. */
    public String aScriptName;

    /** The name of the service (type), e.g. "SU". */
    public String aServiceName;

    /** The server id of the main script this script belongs to; its own id for a main script. */
    public long aMainScriptId;

    /** The name of the domain. */
    public String aDomainName;

    /** The description for the client. */
    public String aClientDescription;

    /** If the script is a test version. */
    public boolean aIsTestScript;

    /** If the script can only be run online. */
    public boolean aOnlineOnly;

    /** The software revision the script installs, <code>null</code> if not known. */
    public String aRevision;

    /** The identifiers of the script. */
    public DataIdentifier[] aIdentifiers;

    /** The security pass that gives access to the script. */
    public long aSecurityPass;

    /** When the service was last modified on the server. */
    public long aLastModifiedDate;

    /** When the script was last updated on the server. */
    public long aScriptLastUpdated;

    /** If the script is a TESS service. */
    public boolean aIsTessService;

    /**
     * Creates the list information of a script.
     *
     * @param pScriptId the server id of the script
     * @param pDomainId the server id of the domain of the script
     * @param pScriptName the name of the script
     * @param pServiceName the name of the service (type)
     * @param pMainScriptId the server id of the main script; its own id for a main script
     * @param pDomainName the name of the domain
     * @param pClientDescription the description for the client
     * @param pIsTestScript if the script is a test version
     * @param pOnlineOnly if the script can only be run online
     * @param pRevision the software revision the script installs, <code>null</code> if not known
     * @param pIdentifiers the identifiers of the script
     * @param pSecurityPass the security pass that gives access to the script
     * @param pLastModifiedDate when the service was last modified on the server
     * @param pScriptLastUpdated when the script was last updated on the server
     * @param pIsTessService if the script is a TESS service
     */
    public DataScriptListInfo(long pScriptId, long pDomainId, String pScriptName,
            String pServiceName, long pMainScriptId, String pDomainName, String pClientDescription,
            boolean pIsTestScript, boolean pOnlineOnly, String pRevision,
            DataIdentifier[] pIdentifiers, long pSecurityPass, long pLastModifiedDate,
            long pScriptLastUpdated, boolean pIsTessService) {
        aScriptId = pScriptId;
        aDomainId = pDomainId;
        aScriptName = pScriptName;
        aServiceName = pServiceName;
        aMainScriptId = pMainScriptId;
        aDomainName = pDomainName;
        aClientDescription = pClientDescription;
        aIsTestScript = pIsTestScript;
        aOnlineOnly = pOnlineOnly;
        aRevision = pRevision;
        aIdentifiers = pIdentifiers;
        aSecurityPass = pSecurityPass;
        aLastModifiedDate = pLastModifiedDate;
        aScriptLastUpdated = pScriptLastUpdated;
        aIsTessService = pIsTessService;
    }
}
