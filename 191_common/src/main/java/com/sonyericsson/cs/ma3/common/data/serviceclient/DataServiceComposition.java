package com.sonyericsson.cs.ma3.common.data.serviceclient;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A TESS service: its logic (code), configuration attributes (some of them files), type, names,
 * product identification formula and identifiers.
 */
public class DataServiceComposition implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long aServiceId;
    private final long aConfigurationId;
    /** The configuration attributes by name. */
    private final Map<String, DataConfigurationAttribute> aAttributes;
    /** The source code of the service logic. */
    private final String aCode;
    private final String aServiceType;
    private final String aServiceName;
    private final String aServiceDescription;
    private final long aDomainId;
    private final String aDomainName;
    /** The server id of the product identification formula of the service. */
    private final long aPidfId;
    private final boolean aOnlineOnly;
    private final boolean aTestVersion;
    private final DataIdentifier[] aDataIdentifier;
    /** When the service was last updated on the server. */
    private final long aLastUpdated;

    /**
     * Creates a service.
     *
     * @param pServiceId the server id of the service (script)
     * @param pConfigurationId the server id of the configuration
     * @param pAttributes the configuration attributes by name
     * @param pCode the source code of the service logic
     * @param pServiceType the name of the type of the service
     * @param pServiceName the name of the service
     * @param pServiceDescription the description of the service
     * @param pDomainId the server id of the domain
     * @param pDomainName the name of the domain
     * @param pPidfId the server id of the product identification formula of the service
     * @param pOnlineOnly if the service can only be run online
     * @param pTestVersion if the service is a test version
     * @param pDataIdentifier the identifiers of the service
     * @param pLastUpdated when the service was last updated on the server
     */
    public DataServiceComposition(long pServiceId, long pConfigurationId,
            Map<String, DataConfigurationAttribute> pAttributes, String pCode, String pServiceType,
            String pServiceName, String pServiceDescription, long pDomainId, String pDomainName,
            long pPidfId, boolean pOnlineOnly, boolean pTestVersion, DataIdentifier[] pDataIdentifier,
            long pLastUpdated) {
        aServiceId = pServiceId;
        aConfigurationId = pConfigurationId;
        aAttributes = pAttributes;
        aCode = pCode;
        aServiceType = pServiceType;
        aServiceName = pServiceName;
        aServiceDescription = pServiceDescription;
        aDomainId = pDomainId;
        aDomainName = pDomainName;
        aPidfId = pPidfId;
        aOnlineOnly = pOnlineOnly;
        aTestVersion = pTestVersion;
        aDataIdentifier = pDataIdentifier;
        aLastUpdated = pLastUpdated;
    }

    public long getServiceId() {
        return aServiceId;
    }

    public long getConfigurationId() {
        return aConfigurationId;
    }

    /**
     * @return the configuration attributes by name (the map itself, not a copy)
     */
    public Map<String, DataConfigurationAttribute> getAttributes() {
        return aAttributes;
    }

    /**
     * Gets the files among the configuration attributes.
     *
     * @return the files of the {@link DataFileAttribute}s by attribute name
     */
    public Map<String, DataFileSynch> getFileAttributes() {
        Map<String, DataFileSynch> vFiles = new LinkedHashMap<String, DataFileSynch>();
        for (Map.Entry<String, DataConfigurationAttribute> vEntry : aAttributes.entrySet()) {
            if (vEntry.getValue() instanceof DataFileAttribute) {
                vFiles.put(vEntry.getKey(), ((DataFileAttribute) vEntry.getValue()).getAttributeValue());
            }
        }
        return vFiles;
    }

    /**
     * @return the source code of the service logic
     */
    public String getCode() {
        return aCode;
    }

    public String getServiceType() {
        return aServiceType;
    }

    public String getServiceName() {
        return aServiceName;
    }

    public String getServiceDescription() {
        return aServiceDescription;
    }

    public long getDomainId() {
        return aDomainId;
    }

    public String getDomainName() {
        return aDomainName;
    }

    public long getPidfId() {
        return aPidfId;
    }

    public boolean isOnlineOnly() {
        return aOnlineOnly;
    }

    public boolean isTestVersion() {
        return aTestVersion;
    }

    public DataIdentifier[] getDataIdentifier() {
        return aDataIdentifier;
    }

    public long getLastUpdated() {
        return aLastUpdated;
    }
}
