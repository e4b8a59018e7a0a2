package com.velnenor.cs.ma3.serviceclient.core.service.execute.secs;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.GetSECSTransactionIdRequest;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.GetSECSTransactionIdResponse;
import com.velnenor.cs.ma3.client.servercomm.Ma3ServerException;
import com.velnenor.cs.ma3.secs.SECSAuthorizationException;
import com.velnenor.cs.ma3.secs.SECSTransactionId;
import com.velnenor.cs.ma3.serviceclient.core.communication.StrictServletCallHandler;
import com.velnenor.cs.ma3.serviceclient.core.communication.method.MethodCall;

/**
 * Method call for obtaining a SECS transaction ID.
 */
public class SECSTransactionIdMethodCall extends MethodCall {

    private final String aAuthCert;
    private final SECSTransactionUsageInfo aUsageInfo;
    /**
     * Left null until handleResponse receives a response of the expected type;
     * getTransactionIdResponse returns null before that.
     */
    private GetSECSTransactionIdResponse aSecsIdResponse;

    /**
     * @param authCert
     *            Authentication certificate.
     * @param usageInfo
     *            Parameter for usage accounting.
     */
    SECSTransactionIdMethodCall(String authCert, SECSTransactionUsageInfo usageInfo) {
        aAuthCert = authCert;
        aUsageInfo = usageInfo;
    }

    @Override
    public ClientRequest getRequest() {
        // The request is built when the handler asks for it, so the usage info must be non-null by
        // then and its three values are read at that moment.
        return new GetSECSTransactionIdRequest(aAuthCert, aUsageInfo.getClientId(), aUsageInfo.getPhoneConnectedTime(),
                aUsageInfo.getDeviceId());
    }

    @Override
    public String handleResponse(ServerResponse response) {
        // Any other response type is passed to handleWrongResponse and its result returned; a null
        // return means the response was accepted.
        if (response instanceof GetSECSTransactionIdResponse) {
            aSecsIdResponse = (GetSECSTransactionIdResponse) response;
        } else {
            return handleWrongResponse(response);
        }
        return null;
    }

    GetSECSTransactionIdResponse getTransactionIdResponse() {
        return aSecsIdResponse;
    }

    /**
     * Sends a call to the server with the passed arguments and returns a SECS transaction id from the server.
     *
     * @param secsAuthCert
     *            Cert to use.
     * @param usageInfo
     *            Parameter for usage accounting.
     *
     * @return A SECS transaction id from the server.
     *
     * @throws Ma3ServerException
     *             Thrown if call to SECS server fails.
     * @throws SECSAuthorizationException
     *             Thrown if authorization towards SECS Portal fails.
     */
    public static SECSTransactionId getSECSTransactionId(String secsAuthCert, SECSTransactionUsageInfo usageInfo)
            throws Ma3ServerException, SECSAuthorizationException {
        SECSTransactionIdMethodCall methodCall = new SECSTransactionIdMethodCall(secsAuthCert, usageInfo);
        StrictServletCallHandler handler = new StrictServletCallHandler();
        // handleCall is expected to have stored the response before returning; otherwise
        // secsIdResponse below is null and the authorization check throws a NullPointerException.
        handler.handleCall(methodCall);

        GetSECSTransactionIdResponse secsIdResponse = methodCall.getTransactionIdResponse();
        // An authorization failure comes back as a flag in a normal response, so it is turned into
        // a checked exception here rather than by the call handler.
        if (secsIdResponse.getAuthorizationFailed()) {
            throw new SECSAuthorizationException("Authorization failed for the activation dongle."
                    + "\nPlease contact the activation dongle administrator.",
                    null);
        }

        // The ID and its signature are kept together so the signature stays tied to the ID it was
        // issued for.
        String transactionId = secsIdResponse.getTransactionId();
        byte[] transactionIdSign = secsIdResponse.getTransactionIdSign();
        return new SECSTransactionId(transactionId, transactionIdSign);
    }
}
