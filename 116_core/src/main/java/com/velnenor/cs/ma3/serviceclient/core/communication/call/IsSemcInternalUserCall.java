/*
 * Asks the server, with a parameterless request, whether the current user is internal and what the
 * user's alias is. It keeps both answers for the two getters.
 */
package com.velnenor.cs.ma3.serviceclient.core.communication.call;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.IsSemcInternalUserRequest;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.IsSemcInternalUserResponse;

public class IsSemcInternalUserCall extends ServerCall_ServiceClient {
    /**
     * False until an IsSemcInternalUserResponse is handled, so a wrong or missing response reads
     * as not internal.
     */
    private boolean aIsInternal;
    private String aUserAlias;

    @Override
    public ClientRequest getRequest() {
        return new IsSemcInternalUserRequest();
    }

    @Override
    public String handleResponse(ServerResponse response) {
        if (response instanceof IsSemcInternalUserResponse) {
            aIsInternal = ((IsSemcInternalUserResponse)response).isSemcInternalUser();
            aUserAlias = ((IsSemcInternalUserResponse)response).getUserAlias();
        } else {
            // Other response types leave both fields unchanged and return the result of
            // handleWrongResponse.
            return handleWrongResponse(response);
        }
        return null;
    }

    /**
     * Checks if is semc internal.
     *
     * @return true if is semc internal
     */
    public boolean isInternal() {
        return aIsInternal;
    }

    /**
     * Gets the user alias.
     *
     * @return the user alias
     */
    public String getUserAlias() {
        return aUserAlias;
    }

}
