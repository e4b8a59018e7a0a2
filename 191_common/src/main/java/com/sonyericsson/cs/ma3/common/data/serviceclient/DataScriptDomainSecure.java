package com.sonyericsson.cs.ma3.common.data.serviceclient;

/**
 * Identifies a script within its domain, together with the security pass that gives access to it.
 */
public class DataScriptDomainSecure extends DataScriptDomainId {

    private static final long serialVersionUID = 1L;

    /** The security pass that gives access to the script. */
    private final long aSecurityPass;

    /**
     * Creates a script id with its security pass.
     *
     * @param pScriptId the server id of the script
     * @param pDomainId the server id of the domain
     * @param pSecurityPass the security pass that gives access to the script
     */
    public DataScriptDomainSecure(long pScriptId, long pDomainId, long pSecurityPass) {
        super(pScriptId, pDomainId);
        aSecurityPass = pSecurityPass;
    }

    /**
     * @return the security pass that gives access to the script
     */
    public long getSecurityPass() {
        return aSecurityPass;
    }
}
