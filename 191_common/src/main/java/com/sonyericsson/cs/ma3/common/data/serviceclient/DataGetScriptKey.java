package com.sonyericsson.cs.ma3.common.data.serviceclient;

import java.io.Serializable;

/**
 * The key to get a script: the script and its domain.
 */
public class DataGetScriptKey implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The server id of the script. */
    public long aScriptId;

    /** The server id of the domain of the script. */
    public long aDomainId;

    /**
     * Creates a key.
     *
     * @param pScriptId the server id of the script
     * @param pDomainId the server id of the domain of the script
     */
    public DataGetScriptKey(long pScriptId, long pDomainId) {
        aScriptId = pScriptId;
        aDomainId = pDomainId;
    }
}
