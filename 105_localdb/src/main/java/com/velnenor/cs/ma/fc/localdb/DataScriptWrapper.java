package com.velnenor.cs.ma.fc.localdb;

import com.sonyericsson.cs.ma3.common.data.serviceclient.DataIdentifier;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataScript;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataScriptDomainId;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataScriptDomainSecure;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataScriptListInfo;
import com.velnenor.cs.ma.domain.service.LegacyServiceId;

import java.util.Date;

/**
 * DataScript wrapper class.
 *
 * Represents either a local script or a server side script. If it is a local script it should be set in
 * {@link #aScript}. If it is a "legacy" server script it should be set in {@link #aScriptListInfo}.
 *
 */
public class DataScriptWrapper {

    private final boolean aGotScriptFromServer;
    private final DataScript aScript;
    private final DataScriptListInfo aScriptListInfo;
    private final LegacyServiceId aServiceId;
    private final DataScriptDomainId aScriptDomainId;

    private final Date aSynchDate;

    /**
     * Datascript wrapper for local use. Sets aGotScriptFromServer to false.
     *
     * @param aScript
     *            The script to wrap
     * @param aSynchDate
     *            The synchronization date, used when storing to local DB.
     */
    public DataScriptWrapper(DataScript aScript, Date aSynchDate) {
        this.aSynchDate = aSynchDate;
        aGotScriptFromServer = false;

        this.aScript = aScript;
        // A local script always gets a plain DataScriptDomainId, never the secure variant, because
        // there is no security pass on a DataScript.
        this.aScriptDomainId = new DataScriptDomainId(aScript.getScriptId(), aScript.getDomainId());
        aScriptListInfo = null;
        aServiceId = new LegacyServiceId(aScript.getScriptId(), aScript.getDomainId());
    }

    /**
     * Creates a wrapper for an TS service.
     *
     * @param aScriptListInfo
     *            The {@link DataScriptListInfo} with the script information.
     */
    public DataScriptWrapper(DataScriptListInfo aScriptListInfo) {
        // Server-side script with no synchronization date; only the package-private constructor
        // can attach one.
        this(aScriptListInfo, true, null);
    }

    /**
     * Creates a wrapper for an TS service.
     *
     * @param aScriptDomainId
     *            The script id and domain id.
     */
    public DataScriptWrapper(DataScriptDomainId aScriptDomainId) {
        // Builds a placeholder list info so that only ids are known; it is marked as not from
        // server, so the plain domain id is used.
        this(createMinimalDataScriptListInfo(aScriptDomainId), false, null);
    }

    /**
     * Get the last synchronization date.
     *
     * @return The last synchronization date for this script as UTC.
     */
    public Date getSynchronizationDate() {
        return aSynchDate;
    }

    /**
     * Creates a wrapper for an TS service.
     *
     * @param aScriptListInfo
     *            The {@link DataScriptListInfo} with the script information.
     * @param aGotScriptFromServer
     *            Did it come from server?
     * @param aSynchDate
     *            The synchronization date as UTC.
     */
    DataScriptWrapper(DataScriptListInfo aScriptListInfo, boolean aGotScriptFromServer, Date aSynchDate) {
        this.aSynchDate = aSynchDate;
        this.aGotScriptFromServer = aGotScriptFromServer;

        // Only services flagged as TS are supported; any other list info is rejected here, so
        // every wrapper built from list info has aScriptListInfo set and aScript null.
        if (aScriptListInfo.aIsTessService) {
            aScript = null;
            this.aScriptListInfo = aScriptListInfo;
            // Server-provided scripts carry a security pass, so the secure domain id keeps it
            // alongside the script and domain ids.
            if (aGotScriptFromServer) {
                aScriptDomainId = new DataScriptDomainSecure(aScriptListInfo.aScriptId, aScriptListInfo.aDomainId,
                        aScriptListInfo.aSecurityPass);
            } else {
                aScriptDomainId = new DataScriptDomainId(aScriptListInfo.aScriptId, aScriptListInfo.aDomainId);
            }
            aServiceId = new LegacyServiceId(aScriptListInfo.aScriptId, aScriptListInfo.aDomainId);
        } else {
            throw new IllegalArgumentException("Attempted to create an unsupported legacy service.");
        }

    }

    /**
     * Creates a minimal DataScriptListInfo.
     *
     * @param aScriptDomainId
     *            The script id and the domain id
     * @return minimal {@link DataScriptListInfo}
     */
    static DataScriptListInfo createMinimalDataScriptListInfo(DataScriptDomainId aScriptDomainId) {
        return new DataScriptListInfo(aScriptDomainId.getScriptId(), aScriptDomainId.getDomainId(), null, null,
                aScriptDomainId.getScriptId(), null, null, false, false, null, new DataIdentifier[] {}, 0, 0, 0, true);
    }

    /**
     * Sets identifiers.
     *
     * @param aIdentifiers
     *            The identifiers to set.
     */
    public void setIdentifiers(DataIdentifier[] aIdentifiers) {
        // Exactly one of aScriptListInfo and aScript is non-null, so the else branch never
        // dereferences null; this rule holds for every accessor below.
        if (aScriptListInfo != null) {
            aScriptListInfo.aIdentifiers = aIdentifiers;
        } else {
            aScript.aIdentifiers = aIdentifiers;
        }
    }

    /**
     * Is this a script from server
     *
     * @return aGotScriptFromServer boolean
     */
    public boolean isServerSide() {
        return aGotScriptFromServer;
    }

    /*
     * Get dataScript Returns null if this wraps a legacy server side script.
     */
    public DataScript getDataScript() {
        return aScript;
    }

    /*
     * Get DataScriptListInfo Returns null if this wraps a local script.
     */
    public DataScriptListInfo getDataScriptListInfo() {
        return aScriptListInfo;
    }

    @Override
    public String toString() {
        return aServiceId + " - " + getScriptName() + " - " + getClientDescription();
    }

    /**
     * Get Client Description.
     *
     * @return aClientDescription String
     */
    public String getClientDescription() {
        if (aScriptListInfo != null) {
            return aScriptListInfo.aClientDescription;
        }
        return aScript.getClientDescription();
    }

    /**
     * Gets the service ID of this service. This method is always available independent of if this is a local or
     * server side script.
     *
     * @return service ID.
     */
    public LegacyServiceId getServiceId() {
        return aServiceId;
    }

    /**
     * Get domain name.
     *
     * @return domain name.
     */
    public String getDomainName() {
        if (aScriptListInfo != null) {
            return aScriptListInfo.aDomainName;
        }
        return aScript.getDomainName();
    }

    /**
     * Get the {@link DataIdentifier}s
     *
     * @return Identifier array
     */
    public DataIdentifier[] getIdentifiers() {

        if (aScriptListInfo != null) {
            return aScriptListInfo.aIdentifiers;
        } else {
            return aScript.aIdentifiers;
        }
    }

    /**
     * Is this a test script?
     *
     * @return the test script flag.
     */
    public boolean isTestScript() {
        if (aScriptListInfo != null) {
            return aScriptListInfo.aIsTestScript;
        }
        return aScript.isTestScript();
    }

    /**
     * Is this service Online Only?
     *
     * @return aOnlineOnly boolean
     */
    public boolean isOnlineOnly() {
        if (aScriptListInfo != null) {
            return aScriptListInfo.aOnlineOnly;
        }
        return aScript.isOnlineOnly();
    }

    /**
     * Get the time the script was last updated, or -1 if this wraps a server side script.
     *
     * @return The script last updated as UTC
     */
    public long getScriptLastUpdated() {
        if (aScript != null) {
            return aScript.getScriptLastUpdated();
        }
        // -1 marks the server-side case because list info carries no script update time.
        return -1;
    }

    /**
     * Get script name (url part).
     *
     * @return script name.
     */
    public String getScriptName() {
        if (aScriptListInfo != null) {
            return aScriptListInfo.aScriptName;
        }
        return aScript.getScriptName();
    }

    /**
     * Gets security requirement value (only set for legacy services).
     *
     * @return the security pass.
     */
    public long getSecurityPass() {
        if (aScriptListInfo != null) {
            return aScriptListInfo.aSecurityPass;
        }
        // Local scripts have no security pass, so asking for one is treated as a programming error
        // rather than returning a default.
        throw new RuntimeException("SecurityPass not available on localside scripts");
    }

    /**
     * Gets service name for this domain & script id pair (only set for legacy services).
     *
     * @return service name.
     */
    public String getServiceName() {
        if (aScriptListInfo != null) {
            return aScriptListInfo.aServiceName;
        }
        return aScript.getServiceName();
    }

    /**
     * Returns the script and domain id of this script.
     *
     * @return script domain id.
     */
    public DataScriptDomainId getScriptDomainId() {
        return aScriptDomainId;
    }

    /**
     * Returns last modified date. The last time the server updated this legacy service, as milliseconds since
     * midnight, January 1, 1970 UTC.
     *
     * @return last modified date.
     */
    public long getServiceLastModified() {
        if (aScriptListInfo != null) {
            return aScriptListInfo.aLastModifiedDate;
        }
        return aScript.getServiceLastModifiedDate();
    }
}
