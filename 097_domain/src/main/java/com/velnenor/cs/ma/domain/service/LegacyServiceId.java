package com.velnenor.cs.ma.domain.service;

/**
 * The id of a legacy (Tess) service: the id of its script together with the id of the domain the script belongs to.
 * The string form is "LegacyId:" followed by the domain id and the script id, separated by ':'.
 *
 */
public class LegacyServiceId implements ServiceId {

    private static final String PREFIX = "LegacyId:";

    private final long aScriptId;

    private final long aDomainId;

    /**
     * Creates a legacy service id.
     *
     * @param pScriptId
     *            the id of the script
     * @param pDomainId
     *            the id of the domain of the script
     */
    public LegacyServiceId(long pScriptId, long pDomainId) {
        aScriptId = pScriptId;
        aDomainId = pDomainId;
    }

    /**
     * @return the id of the script
     */
    public long getScriptId() {
        return aScriptId;
    }

    /**
     * @return the id of the domain of the script
     */
    public long getDomainId() {
        return aDomainId;
    }

    @Override
    public String getAsString() {
        return PREFIX + getIdWithoutPrefix();
    }

    @Override
    public String getIdWithoutPrefix() {
        return aDomainId + ":" + aScriptId;
    }

    @Override
    public String toString() {
        return "LegacyServiceId [aScriptId=" + aScriptId + ", aDomainId=" + aDomainId + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (aScriptId ^ (aScriptId >>> 32));
        result = prime * result + (int) (aDomainId ^ (aDomainId >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        LegacyServiceId other = (LegacyServiceId) obj;
        return aScriptId == other.aScriptId && aDomainId == other.aDomainId;
    }

}
