package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataScriptListInfo;

/**
 * Response to a {@link GetMainScriptListForUserRequest}.
 */
public class GetMainScriptListForUserResponse extends ServerResponse {

    private static final long serialVersionUID = 1L;

    /** The matching main scripts. */
    private final DataScriptListInfo[] aMainScriptList;

    /**
     * Creates the response.
     *
     * @param pMainScriptList the matching main scripts
     */
    public GetMainScriptListForUserResponse(DataScriptListInfo[] pMainScriptList) {
        aMainScriptList = pMainScriptList;
    }

    /**
     * Gets the matching main scripts.
     *
     * @return the matching main scripts
     */
    public DataScriptListInfo[] getMainScriptList() {
        return aMainScriptList;
    }
}
