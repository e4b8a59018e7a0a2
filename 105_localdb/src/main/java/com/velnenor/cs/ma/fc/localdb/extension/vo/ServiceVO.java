package com.velnenor.cs.ma.fc.localdb.extension.vo;

import com.sonyericsson.cs.ma3.common.data.serviceclient.DataIdentifier;
import com.velnenor.cs.ma.domain.service.LegacyServiceId;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.fc.localdb.LocalDb;

/**
 * A Tess service as stored in the local database: its id, logic (code), configuration, type,
 * names, product identification formula, identifiers and the times it was changed on the server
 * and synchronized.
 *
 */
public class ServiceVO {

    /** The id of the service: script id and domain id. */
    private final LegacyServiceId aServiceId;

    /** The local database key, {@link LocalDb#LONG_DB_ID_NULL} while the service is not stored. */
    private long aLocalId = LocalDb.LONG_DB_ID_NULL;

    /** The source code of the service logic. */
    private String aCode;

    private ConfigurationVO aConfiguration;

    private ServiceType aServiceType;

    private String aName;

    private String aDescription;

    private String aDomainName;

    /** The server id of the product identification formula of the service. */
    private long aPidfId;

    private boolean aOnlineOnly;

    private boolean aTestVersion;

    private DataIdentifier[] aDataIdentifiers;

    /** When the service was last changed on the server, in milliseconds. */
    private long aLastModifiedDate;

    /** When the service was synchronized to the local database, in milliseconds. */
    private long aSynchronizationTime;

    /**
     * Creates a service.
     *
     * @param pServiceId - the id of the service.
     */
    public ServiceVO(LegacyServiceId pServiceId) {
        aServiceId = pServiceId;
    }

    /**
     * @return the id of the service.
     */
    public LegacyServiceId getServiceId() {
        return aServiceId;
    }

    /**
     * @return the local database key, {@link LocalDb#LONG_DB_ID_NULL} if the service is not stored.
     */
    public long getLocalId() {
        return aLocalId;
    }

    /**
     * @param pLocalId - the local database key.
     */
    public void setLocalId(long pLocalId) {
        aLocalId = pLocalId;
    }

    /**
     * @return the source code of the service logic.
     */
    public String getCode() {
        return aCode;
    }

    /**
     * @param pCode - the source code of the service logic.
     */
    public void setCode(String pCode) {
        aCode = pCode;
    }

    /**
     * @return the configuration of the service.
     */
    public ConfigurationVO getConfiguration() {
        return aConfiguration;
    }

    /**
     * @param pConfiguration - the configuration of the service.
     */
    public void setConfiguration(ConfigurationVO pConfiguration) {
        aConfiguration = pConfiguration;
    }

    /**
     * @return the type of the service.
     */
    public ServiceType getServiceType() {
        return aServiceType;
    }

    /**
     * @param pServiceType - the type of the service.
     */
    public void setServiceType(ServiceType pServiceType) {
        aServiceType = pServiceType;
    }

    /**
     * @return the name of the service.
     */
    public String getName() {
        return aName;
    }

    /**
     * @param pName - the name of the service.
     */
    public void setName(String pName) {
        aName = pName;
    }

    /**
     * @return the description of the service.
     */
    public String getDescription() {
        return aDescription;
    }

    /**
     * @param pDescription - the description of the service.
     */
    public void setDescription(String pDescription) {
        aDescription = pDescription;
    }

    /**
     * @return the name of the domain of the service.
     */
    public String getDomainName() {
        return aDomainName;
    }

    /**
     * @param pDomainName - the name of the domain of the service.
     */
    public void setDomainName(String pDomainName) {
        aDomainName = pDomainName;
    }

    /**
     * @return the server id of the product identification formula of the service.
     */
    public long getPidfId() {
        return aPidfId;
    }

    /**
     * @param pPidfId - the server id of the product identification formula of the service.
     */
    public void setPidfId(long pPidfId) {
        aPidfId = pPidfId;
    }

    /**
     * @return true if the service can only be run online.
     */
    public boolean isOnlineOnly() {
        return aOnlineOnly;
    }

    /**
     * @param pOnlineOnly - true if the service can only be run online.
     */
    public void setOnlineOnly(boolean pOnlineOnly) {
        aOnlineOnly = pOnlineOnly;
    }

    /**
     * @return true if the service is a test version.
     */
    public boolean isTestVersion() {
        return aTestVersion;
    }

    /**
     * @param pTestVersion - true if the service is a test version.
     */
    public void setTestVersion(boolean pTestVersion) {
        aTestVersion = pTestVersion;
    }

    /**
     * @return the identifiers of the service.
     */
    public DataIdentifier[] getDataIdentifiers() {
        return aDataIdentifiers;
    }

    /**
     * @param pDataIdentifiers - the identifiers of the service.
     */
    public void setDataIdentifiers(DataIdentifier[] pDataIdentifiers) {
        aDataIdentifiers = pDataIdentifiers;
    }

    /**
     * @return when the service was last changed on the server, in milliseconds.
     */
    public long getLastModifiedDate() {
        return aLastModifiedDate;
    }

    /**
     * @param pLastModifiedDate - when the service was last changed on the server, in milliseconds.
     */
    public void setLastModifiedDate(long pLastModifiedDate) {
        aLastModifiedDate = pLastModifiedDate;
    }

    /**
     * @return when the service was synchronized to the local database, in milliseconds.
     */
    public long getSynchronizationTime() {
        return aSynchronizationTime;
    }

    /**
     * @param pSynchronizationTime - when the service was synchronized to the local database, in
     *            milliseconds.
     */
    public void setSynchronizationTime(long pSynchronizationTime) {
        aSynchronizationTime = pSynchronizationTime;
    }
}
