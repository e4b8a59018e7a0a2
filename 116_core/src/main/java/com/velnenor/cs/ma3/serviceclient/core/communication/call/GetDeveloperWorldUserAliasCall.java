package com.velnenor.cs.ma3.serviceclient.core.communication.call;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.GetDeveloperWorldUserAliasRequest;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.GetDeveloperWorldUserAliasResponse;

/**
 * Instantiates a GetDeveloperWorldUserAliasCall.
 * This call gets the user alias and its status from the service.
 *
 */
public class GetDeveloperWorldUserAliasCall extends ServerCall_ServiceClient {
    private String aDeveloperWorldAlias;
    private GetDeveloperWorldUserAliasResponse.Status vStatus;

    /**
     * This request takes no parameters.
     */
    @Override
    public ClientRequest getRequest() {
        return new GetDeveloperWorldUserAliasRequest();
    }

    @Override
    public String handleResponse(ServerResponse response) {
        if (response instanceof GetDeveloperWorldUserAliasResponse) {
            // Alias and status are set only from a matching response; otherwise both stay null.
            final GetDeveloperWorldUserAliasResponse userAliasRespons = (GetDeveloperWorldUserAliasResponse)response;
            aDeveloperWorldAlias = userAliasRespons.getUserAlias();
            vStatus = userAliasRespons.getStatus();
            return null;
        }

        return handleWrongResponse(response);
    }

    /**
     * Gets the user alias.
     *
     * @return the user alias from server
     */
    public String getDeveloperWorldUserAlias() {
        return aDeveloperWorldAlias;
    }

    /**
     * Status of the GetDeveloperWorldUserAlias response.
     *
     * @return status information.
     */
    public GetDeveloperWorldUserAliasResponse.Status getDeveloperWorldStatus() {
        // Null until a matching response has been handled.
        return vStatus;
    }
}
