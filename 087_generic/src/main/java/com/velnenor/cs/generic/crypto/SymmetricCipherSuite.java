package com.velnenor.cs.generic.crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/**
 * Symmetric encryption cipher suite. Implementations define the algorithm,
 * key size, IV/nonce length, and cipher transformation.
 */
public interface SymmetricCipherSuite
{
    /** Generate a new symmetric key using this suite's algorithm and key size. */
    SecretKey generateKey();

    /** Generate a random IV or nonce suitable for this suite. */
    byte[] generateNonce();

    /**
     * Create a cipher initialized for encryption.
     *
     * @param pKey   the symmetric key
     * @param pNonce the IV or nonce
     */
    Cipher createEncryptCipher(SecretKey pKey, byte[] pNonce) throws GeneralSecurityException;

    /**
     * Create a cipher initialized for decryption.
     *
     * @param pKey   the symmetric key
     * @param pNonce the IV or nonce
     */
    Cipher createDecryptCipher(SecretKey pKey, byte[] pNonce) throws GeneralSecurityException;

    /** Expected nonce/IV length in bytes (16 for CTR, 12 for GCM). */
    int getNonceLength();

    /** Key algorithm string for {@code SecretKeySpec} (e.g. "AES"). */
    String getKeyAlgorithm();
}
