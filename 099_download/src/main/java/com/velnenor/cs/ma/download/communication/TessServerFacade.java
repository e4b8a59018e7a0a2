package com.velnenor.cs.ma.download.communication;

import com.sonyericsson.cs.ma3.common.data.serviceclient.DataServiceComposition;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataServiceCompositionResult;
import com.velnenor.cs.ma.fc.localdb.DataScriptWrapper;
import com.velnenor.cs.ma3.client.servercomm.Ma3ServerException;
import com.velnenor.cs.ma3.serviceclient.core.communication.call.ServerCall_ServiceClient;

/**
 * Simple facade for accessing the tess-server.
 */
public class TessServerFacade {
    private final ScriptResourceGetter aScriptResourceGetter;

    public TessServerFacade(final ScriptResourceGetter scriptResourceGetter) {
        aScriptResourceGetter          = scriptResourceGetter;
    }

    /**
     * Get a tess-service.
     *
     * @param aDataScriptWrapper A script to get the tess-code and other required information about
     *                           the service.
     * @return The requested service, or null if the user doesn't have access right to it.
     * @throws Ma3ServerException On error retrieving the service.
     */
    public DataServiceComposition getService(final DataScriptWrapper aDataScriptWrapper) throws Ma3ServerException {
        final ServerCall_ServiceClient tessServiceCall = aScriptResourceGetter.getTessServiceCall(aDataScriptWrapper);
        // The call must be executed before its result is read; the getters below return what
        // handleCalls filled in.
        aScriptResourceGetter.handleCalls(new ServerCall_ServiceClient[] { tessServiceCall });

        DataServiceComposition service = null;

        // Any other call type falls through and returns null, the same value used for "no access".
        if (tessServiceCall instanceof GetTessServiceCall) {
            final GetTessServiceCall getTessServiceCall = (GetTessServiceCall) tessServiceCall;
            service = getTessServiceCall.getService();
        } else if (tessServiceCall instanceof SelectedTessServiceCall) {
            final SelectedTessServiceCall selectedTessServiceCall = (SelectedTessServiceCall) tessServiceCall;
            DataServiceCompositionResult[] serviceResult = selectedTessServiceCall.getServiceResult();
            // Only the first result is read; an empty result array throws
            // ArrayIndexOutOfBoundsException here.
            service = serviceResult[0].getService();
            // The service is fetched before the access check, but is discarded when access is
            // denied.
            final boolean hasAccess = serviceResult[0].isServiceAccessible();
            if (!hasAccess) {
                return null;
            }
        }
        return service;
    }
}
