/*
 * Creates AES-256 keys and random 16-byte initial counter blocks, and builds CTR-mode ciphers from
 * them. Encryption and decryption share one setup routine. It checks the IV length, the key
 * algorithm and the key size before a Cipher is created, so a wrong input fails with
 * IllegalArgumentException and not inside the provider. One SecureRandom per instance feeds both
 * key and IV generation. The output carries no integrity check.
 */
package com.velnenor.cs.generic.crypto;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * AES-256 in CTR mode.
 *
 * <ul>
 *   <li>Key: AES-256 random generated</li>
 *   <li>IV: 16 random bytes (initial counter block)</li>
 *   <li>Integrity: none</li>
 * </ul>
 */
public final class AesCtrCipherSuite implements SymmetricCipherSuite
{
    private static final String KEY_ALGORITHM = "AES";
    private static final String CIPHER_TRANSFORMATION = "AES/CTR/NoPadding";
    private static final int KEY_LENGTH_BITS = 256;
    private static final int IV_LENGTH_BYTES = 16;

    /**
     * Created once in the constructor and reused by both generateKey and generateNonce.
     */
    private final SecureRandom aSecureRandom;

    public AesCtrCipherSuite()
    {
        aSecureRandom = new SecureRandom();
    }

    @Override
    public SecretKey generateKey()
    {
        try
        {
            KeyGenerator vKeyGenerator = KeyGenerator.getInstance(KEY_ALGORITHM);
            // Passing the instance's SecureRandom draws keys from the same source as the IVs, and
            // 256 bits gives a 32-byte key.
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
        // Sixteen bytes is one AES block, and the whole block is used as the starting counter
        // value.
        byte[] vIv = new byte[IV_LENGTH_BYTES];
        aSecureRandom.nextBytes(vIv);

        return vIv;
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
        return IV_LENGTH_BYTES;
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
        // A counter block of any other length is rejected here, before the provider sees it.
        if(pNonce.length != IV_LENGTH_BYTES)
        {
            throw new IllegalArgumentException("IV must be " + IV_LENGTH_BYTES
                                               + " bytes, was " + pNonce.length);
        }

        if(!KEY_ALGORITHM.equals(pKey.getAlgorithm()))
        {
            throw new IllegalArgumentException("Key algorithm must be " + KEY_ALGORITHM
                                               + ", was " + pKey.getAlgorithm());
        }

        // The size is taken from the encoded key bytes. A 32-byte key gives 32 * 8 = 256 and
        // passes, while a 16-byte AES-128 key gives 128 and is rejected.
        int vKeyLengthBits = pKey.getEncoded().length * 8;
        if(vKeyLengthBits != KEY_LENGTH_BITS)
        {
            throw new IllegalArgumentException("Key must be " + KEY_LENGTH_BITS
                                               + " bits (AES-256), was " + vKeyLengthBits + " bits");
        }

        Cipher vCipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        // CTR with NoPadding yields output the same length as the input. Decryption needs the same
        // key and IV that encryption used, because both modes produce the same keystream from
        // them.
        vCipher.init(pOpmode, pKey, new IvParameterSpec(pNonce));

        return vCipher;
    }
}
