/*
 * Fetches an RSA virtual service card for a temporary session id and attaches a key store built
 * from bytes in the same GetVSCResponse. handleResponse returns null when the key store loads. It
 * returns the KEYSTORE_INCOMPATIBLE text on a StreamCorruptedException, and a message with the
 * exception text for any other failure.
 */
package com.velnenor.cs.ma3.serviceclient.core.communication.call;

import com.sonyericsson.cs.common.servicecard.RSAVirtualServiceCard;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.GetVSCRequest;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.GetVSCResponse;
import com.velnenor.cs.ma3.client.servercomm.ServerCall;
import com.velnenor.cs.ma3.serviceclient.core.internal.ErrorCodes;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StreamCorruptedException;
import java.security.KeyStore;

/**
 * The Class GetVSCCall.
 */
public class GetVSCCall extends ServerCall {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private RSAVirtualServiceCard aVSC;
    private long aTemporarySessionId;

    /**
     * Instantiates a new gets the vsc call.
     *
     * @param aTemporarySessionId
     *            the temporary session id
     */
    public GetVSCCall(long aTemporarySessionId) {
        this.aTemporarySessionId = aTemporarySessionId;
    }

    @Override
    public ClientRequest getRequest() {
        return new GetVSCRequest(aTemporarySessionId);
    }

    @Override
    public String handleResponse(ServerResponse response) {
        if (response instanceof GetVSCResponse) {
            // The card is stored before the key store is loaded, so after a load failure getVSC
            // still returns the card, without a key store set.
            aVSC = ((GetVSCResponse)response).getVSC();

            final byte[] ks = ((GetVSCResponse)response).getKeyStoreBytes();

            try {
                // The bytes are loaded as a JCEKS store with an empty password array.
                final KeyStore keyStore = KeyStore.getInstance("JCEKS");
                final InputStream ksIs = new ByteArrayInputStream(ks);
                keyStore.load(ksIs, new char[0]);
                aVSC.setKeyStore(keyStore);
            } catch (StreamCorruptedException e) {
                // Callers can compare the returned message with KEYSTORE_INCOMPATIBLE to tell this
                // case apart. This catch must stay before the general one because its exception is
                // a subtype of Exception.
                return KEYSTORE_INCOMPATIBLE;
            } catch (Exception e) {
                aLogger.error(ErrorCodes.EC_05_116, "Failed to get KeyStore from server. " + e.toString(), e);
                return "Failed to get KeyStore from server. " + e.toString();
            }

            return null;
        }

        return handleWrongResponse(response);
    }

    /**
     * Gets the vsc.
     *
     * @return the Virtual Service Card
     */
    public RSAVirtualServiceCard getVSC() {
        return aVSC;
    }

    public static final String KEYSTORE_INCOMPATIBLE = "Trying to load incompatible key store";

}
