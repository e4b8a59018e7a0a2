/*
 * Fetches products over the authenticated servlet connection, either as one synch-list call or as
 * a batch. In a batch, all requests are sent at once and each response is then passed back to its
 * call in array order. The synch-list result is turned into an exception when the call reports an
 * error string.
 */
package com.velnenor.cs.ma.download.product;

import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataProductSynch;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.ma.download.communication.GetProductSynchListCall;
import com.velnenor.cs.ma.download.internal.DownloadMessages;
import com.velnenor.cs.ma3.client.servercomm.Ma3ServerException;
import com.velnenor.cs.ma3.serviceclient.core.communication.ServletCommunicator;
import com.velnenor.cs.ma3.serviceclient.core.communication.call.ServerCall_ServiceClient;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Getter for products
 */
public class ServerProductGetter implements ProductGetter {

    /**
     * Send call
     * 
     * @param pCall
     *            call
     * @return string representing error if fails
     * @throws Ma3ServerException
     *             in case of com error
     */
    private String handleCall(final ServerCall_ServiceClient pCall) throws Ma3ServerException {
        // The call decodes the response itself; its non-null return value is an error message.
        ServerResponse response = ServletCommunicator.sendWithAuthentication(pCall);
        return pCall.handleResponse(response);
    }

    @Override
    public void handleCalls(final ServerCall_ServiceClient[] pCalls, final ProgressMonitor pProgressMonitor) throws Ma3ServerException, UserCanceledException {
        // The whole batch is sent before any response is handled, so cancelling cannot stop the
        // requests that were already sent.
        ServerResponse[] responses = ServletCommunicator.sendWithAuthentication(pCalls);

        // Responses are matched to calls by position, so responses[i] must belong to pCalls[i].
        for (int i = 0; i < pCalls.length; i++) {
            // Cancellation is checked before each response is handled. Calls handled earlier keep
            // their results, and error strings returned by handleResponse are ignored here.
            if (pProgressMonitor.isCanceled()) {
                throw new UserCanceledException("Canceled identification script retrieval.");
            } else {
                pCalls[i].handleResponse(responses[i]);
            }
            pProgressMonitor.worked(1);
        }
    }

    /**
     * @throws Ma3ServerException
     *             if server error
     * @see com.velnenor.cs.ma.download.product.ProductGetter#getProductSynchResults()
     */
    @Override
    public DataProductSynch[] getProductSynchResults() throws Ma3ServerException, ProductSynchException {
        GetProductSynchListCall call = new GetProductSynchListCall();
        String errorMessage = handleCall(call);
        if (errorMessage != null) {
            // The error text from the call becomes an ERROR status under this plug-in id, and that
            // status is carried by the ProductSynchException.
            IStatus status = new Status(IStatus.ERROR, "com.velnenor.cs_ma3_client_sc", errorMessage);
            throw new ProductSynchException(status, DownloadMessages.CommunicationError);
        }
        return call.getSynchProducts();
    }

}
