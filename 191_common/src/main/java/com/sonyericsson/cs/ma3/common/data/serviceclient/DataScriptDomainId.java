package com.sonyericsson.cs.ma3.common.data.serviceclient;

import java.io.Serializable;

/**
 * Identifies a script (service) within its domain.
 */
public class DataScriptDomainId implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The server id of the script. */
    private final long aScriptId;

    /** The server id of the domain. */
    private final long aDomainId;

    /**
     * Creates a script id.
     *
     * @param pScriptId the server id of the script
     * @param pDomainId the server id of the domain
     */
    public DataScriptDomainId(long pScriptId, long pDomainId) {
        aScriptId = pScriptId;
        aDomainId = pDomainId;
    }

    /**
     * @return the server id of the script
     */
    public long getScriptId() {
        return aScriptId;
    }

    /**
     * @return the server id of the domain
     */
    public long getDomainId() {
        return aDomainId;
    }
}
