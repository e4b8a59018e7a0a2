package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.common.servicecard.RSAVirtualServiceCard;
import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;

/**
 * Response to a {@link GetVSCRequest}. The key store of the card is sent apart, as the
 * bytes of a JCEKS key store.
 */
public class GetVSCResponse extends ServerResponse {

    private static final long serialVersionUID = 1L;

    /** The virtual service card, without its key store. */
    private final RSAVirtualServiceCard aVSC;

    /** The key store of the card (JCEKS, empty password). */
    private final byte[] aKeyStoreBytes;

    /**
     * Creates the response.
     *
     * @param pVSC the virtual service card, without its key store
     * @param pKeyStoreBytes the key store of the card (JCEKS, empty password)
     */
    public GetVSCResponse(RSAVirtualServiceCard pVSC, byte[] pKeyStoreBytes) {
        aVSC = pVSC;
        aKeyStoreBytes = pKeyStoreBytes;
    }

    /**
     * Gets the virtual service card, without its key store.
     *
     * @return the virtual service card, without its key store
     */
    public RSAVirtualServiceCard getVSC() {
        return aVSC;
    }

    /**
     * Gets the key store of the card (JCEKS, empty password).
     *
     * @return the key store of the card (JCEKS, empty password)
     */
    public byte[] getKeyStoreBytes() {
        return aKeyStoreBytes;
    }
}
