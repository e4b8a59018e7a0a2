package com.sonyericsson.cs.ma3.common.security;

import javax.crypto.SecretKey;

/**
 * A secret key held as a plain byte array, e.g. the key of the local database or the key the
 * server uses for the stored auto login password. It is a {@link java.security.Key}, so it can be
 * kept in a key store; its encoded form is the raw key bytes.
 */
public class ByteArrayKey implements SecretKey {

    private static final long serialVersionUID = 1L;

    /** The encoding format of the key: the raw bytes. */
    private static final String FORMAT = "RAW";

    /** The key bytes. */
    private final byte[] aKey;

    /**
     * Creates a key of the given bytes, for the cipher of {@link Crypt}.
     *
     * @param pKey the key bytes, copied
     * @throws IllegalArgumentException if the key is <code>null</code>
     */
    public ByteArrayKey(byte[] pKey) {
        if (pKey == null) {
            throw new IllegalArgumentException("Key must not be null");
        }
        aKey = pKey.clone();
    }

    /**
     * @see java.security.Key#getAlgorithm()
     */
    @Override
    public String getAlgorithm() {
        return Crypt.CIPHER_ALGORITHM;
    }

    /**
     * @see java.security.Key#getFormat()
     */
    @Override
    public String getFormat() {
        return FORMAT;
    }

    /**
     * Gets the key bytes.
     *
     * @return a copy of the key bytes
     */
    @Override
    public byte[] getEncoded() {
        return aKey.clone();
    }
}
