package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataScriptDomainId;

/**
 * Asks for the selected service compositions of TESS scripts.
 */
public class SelectedTessServiceRequest extends ClientRequest {

    private static final long serialVersionUID = 1L;

    /** The script and domain ids. */
    private final DataScriptDomainId[] aScriptDomainIds;

    /**
     * Creates the request.
     *
     * @param pScriptDomainIds the script and domain ids
     */
    public SelectedTessServiceRequest(DataScriptDomainId[] pScriptDomainIds) {
        aScriptDomainIds = pScriptDomainIds;
    }

    /**
     * Gets the script and domain ids.
     *
     * @return the script and domain ids
     */
    public DataScriptDomainId[] getScriptDomainIds() {
        return aScriptDomainIds;
    }
}
