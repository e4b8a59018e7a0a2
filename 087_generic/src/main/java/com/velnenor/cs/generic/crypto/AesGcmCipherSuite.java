/*
 * Creates AES-256 keys and random 12-byte nonces, and builds GCM ciphers that authenticate the
 * ciphertext with a 128-bit tag. Encryption and decryption share one setup routine. It rejects a
 * wrong nonce length, a non-AES key or a key that is not 256 bits with IllegalArgumentException
 * before a Cipher is created. One SecureRandom per instance supplies both keys and nonces. Apart
 * from the nonce size and the tag, the flow matches the CTR suite.
 */
package com.velnenor.cs.generic.crypto;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * AES-256 in GCM mode (authenticated encryption).
 *
 * <ul>
 *   <li>Key: AES-256 random generated</li>
 *   <li>IV: 12 random bytes</li>
 *   <li>Integrity: 128-bit GCM authentication tag covering ciphertext</li>
 * </ul>
 */
public final class AesGcmCipherSuite implements SymmetricCipherSuite
{
    private static final String KEY_ALGORITHM = "AES";
    private static final String CIPHER_TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int KEY_LENGTH_BITS = 256;
    private static final int NONCE_LENGTH_BYTES = 12;
    /**
     * The 16-byte tag is appended to the output on encryption and checked on decryption. If the
     * data or the tag were altered, doFinal fails with AEADBadTagException instead of returning
     * plaintext.
     */
    private static final int GCM_TAG_LENGTH_BITS = 128;

    /**
     * Created once in the constructor and shared by key and nonce generation.
     */
    private final SecureRandom aSecureRandom;

    public AesGcmCipherSuite()
    {
        aSecureRandom = new SecureRandom();
    }

    @Override
    public SecretKey generateKey()
    {
        try
        {
            KeyGenerator vKeyGenerator = KeyGenerator.getInstance(KEY_ALGORITHM);
            // With 256 bits the generated key is 32 bytes, which is exactly the size the setup
            // check accepts.
            vKeyGenerator.init(KEY_LENGTH_BITS, aSecureRandom);
            return vKeyGenerator.generateKey();
        }
        catch(NoSuchAlgorithmException pEx)
        {
            throw new IllegalStateException("AES key generation is not available", pEx);
        }
    }

    @Override
    public byte[] generateNonce()
    {
        // A 12-byte nonce is the length GCM uses directly as its initial counter block, without
        // first hashing it.
        byte[] vNonce = new byte[NONCE_LENGTH_BYTES];
        aSecureRandom.nextBytes(vNonce);

        return vNonce;
    }

    @Override
    public Cipher createEncryptCipher(SecretKey pKey,
                                      byte[] pNonce) throws GeneralSecurityException
    {
        return setupCipher(Cipher.ENCRYPT_MODE, pKey, pNonce);
    }

    @Override
    public Cipher createDecryptCipher(SecretKey pKey,
                                      byte[] pNonce) throws GeneralSecurityException
    {
        return setupCipher(Cipher.DECRYPT_MODE, pKey, pNonce);
    }

    @Override
    public int getNonceLength()
    {
        return NONCE_LENGTH_BYTES;
    }

    @Override
    public String getKeyAlgorithm()
    {
        return KEY_ALGORITHM;
    }

    private Cipher setupCipher(int pOpmode,
                               SecretKey pKey,
                               byte[] pNonce) throws GeneralSecurityException
    {
        // Checked before anything else, so a nonce of the wrong length is rejected before the key
        // checks run.
        if(pNonce.length != NONCE_LENGTH_BYTES)
        {
            throw new IllegalArgumentException("Nonce must be " + NONCE_LENGTH_BYTES
                                               + " bytes, was " + pNonce.length);
        }

        if(!KEY_ALGORITHM.equals(pKey.getAlgorithm()))
        {
            throw new IllegalArgumentException("Key algorithm must be " + KEY_ALGORITHM
                                               + ", was " + pKey.getAlgorithm());
        }

        // For example, a 32-byte key gives 256 bits and is accepted, while a 24-byte AES-192 key
        // gives 192 bits and is rejected.
        int vKeyLengthBits = pKey.getEncoded().length * 8;
        if(vKeyLengthBits != KEY_LENGTH_BITS)
        {
            throw new IllegalArgumentException("Key must be " + KEY_LENGTH_BITS
                                               + " bits (AES-256), was " + vKeyLengthBits + " bits");
        }

        Cipher vCipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        // The tag length and the nonce travel together in one GCMParameterSpec, so decryption must
        // be given the same nonce that encryption used.
        vCipher.init(pOpmode, pKey, new GCMParameterSpec(GCM_TAG_LENGTH_BITS, pNonce));

        return vCipher;
    }
}
