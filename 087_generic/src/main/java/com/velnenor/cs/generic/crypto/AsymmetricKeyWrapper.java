package com.velnenor.cs.generic.crypto;

import java.security.GeneralSecurityException;
import java.security.PublicKey;

import javax.crypto.SecretKey;

/**
 * Wraps a symmetric {@link SecretKey} using an asymmetric public key.
 */
public interface AsymmetricKeyWrapper
{
    /**
     * Wrap (encrypt) a symmetric key with the given public key.
     *
     * @param pPublicKey the recipient's public key
     * @param pKey       the symmetric key to wrap
     * @return the wrapped key bytes
     * @throws GeneralSecurityException if the key is too weak or wrapping fails
     */
    byte[] wrapKey(PublicKey pPublicKey, SecretKey pKey) throws GeneralSecurityException;
}
