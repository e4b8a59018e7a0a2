package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataScriptDomainSecure;

/**
 * Asks for the file presentations of a set of TESS scripts.
 */
public class GetFilePresentationForTESSRequest extends ClientRequest {

    private static final long serialVersionUID = 1L;

    /** The scripts, with domain and secure pass. */
    private final DataScriptDomainSecure[] aScriptDomainSecures;

    /**
     * Creates the request.
     *
     * @param pScriptDomainSecures the scripts, with domain and secure pass
     */
    public GetFilePresentationForTESSRequest(DataScriptDomainSecure[] pScriptDomainSecures) {
        aScriptDomainSecures = pScriptDomainSecures;
    }

    /**
     * Gets the scripts, with domain and secure pass.
     *
     * @return the scripts, with domain and secure pass
     */
    public DataScriptDomainSecure[] getScriptDomainSecures() {
        return aScriptDomainSecures;
    }
}
