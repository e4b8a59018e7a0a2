package com.sonyericsson.cs.common.servicecard;

import java.io.Serializable;
import java.security.KeyStore;

/**
 * The virtual service card of a user: the client id and password that authenticate the client
 * towards the server, and the key store with the user's keys. The card is serialized without its
 * key store; the key store travels and is stored apart, protected by its own password.
 */
public class RSAVirtualServiceCard implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The public id of the client. */
    private final byte[] aClientId;

    /** The password that authenticates the client. */
    private final byte[] aAuthPassword;

    /** The key store of the card; not serialized with the card. */
    private transient KeyStore aKeyStore;

    /**
     * Creates the card, without its key store.
     *
     * @param pClientId the public id of the client
     * @param pAuthPassword the password that authenticates the client
     */
    public RSAVirtualServiceCard(byte[] pClientId, byte[] pAuthPassword) {
        aClientId = pClientId;
        aAuthPassword = pAuthPassword;
    }

    /**
     * Gets the public id of the client.
     *
     * @return the public id of the client
     */
    public byte[] getClientId() {
        return aClientId;
    }

    /**
     * Gets the password that authenticates the client.
     *
     * @return the password that authenticates the client
     */
    public byte[] getAuthPassword() {
        return aAuthPassword;
    }

    /**
     * Gets the key store of the card.
     *
     * @return the key store, or null if it has not been set
     */
    public KeyStore getKeyStore() {
        return aKeyStore;
    }

    /**
     * Sets the key store of the card.
     *
     * @param pKeyStore the key store
     */
    public void setKeyStore(KeyStore pKeyStore) {
        aKeyStore = pKeyStore;
    }
}
