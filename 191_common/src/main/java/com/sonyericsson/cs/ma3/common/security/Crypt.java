package com.sonyericsson.cs.ma3.common.security;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cryptographic functions shared with the server: the one-way crypting of passwords, the
 * message digest of the login and authentication challenges, and the decryption of data the
 * server encrypted with a secret key.
 */
public final class Crypt {

    /** The algorithm of the secret keys ({@link ByteArrayKey}); takes keys of 4 to 56 bytes. */
    static final String CIPHER_ALGORITHM = "Blowfish";

    /** The cipher transformation used with the secret keys. */
    private static final String CIPHER_TRANSFORMATION = CIPHER_ALGORITHM + "/ECB/PKCS5Padding";

    /** The message digest algorithm (20 bytes digests). */
    private static final String DIGEST_ALGORITHM = "SHA-1";

    /** The charset of the password text, as in the other password digests of the client. */
    private static final Charset PASSWORD_CHARSET = StandardCharsets.ISO_8859_1;

    /**
     * Private constructor, only static methods.
     */
    private Crypt() {
        // Nothing to do
    }

    /**
     * Crypts a password one way: the message digest of its text.
     *
     * @param pPassword the plain password, not <code>null</code>
     * @return the crypted password (20 bytes)
     * @throws IllegalStateException if the platform lacks the digest algorithm
     */
    public static byte[] cryptPassword(String pPassword) {
        try {
            return getMessageDigest(pPassword.getBytes(PASSWORD_CHARSET));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(DIGEST_ALGORITHM + " not supported", e);
        }
    }

    /**
     * Computes the message digest of some data.
     *
     * @param pData the data
     * @return the digest (20 bytes)
     * @throws NoSuchAlgorithmException if the platform lacks the digest algorithm
     */
    public static byte[] getMessageDigest(byte[] pData) throws NoSuchAlgorithmException {
        MessageDigest vDigest = MessageDigest.getInstance(DIGEST_ALGORITHM);
        return vDigest.digest(pData);
    }

    /**
     * Decrypts data encrypted with a secret key.
     *
     * @param pData the encrypted data
     * @param pKey the bytes of the secret key
     * @return the decrypted data
     * @throws GeneralSecurityException if the key is invalid or the data cannot be decrypted
     */
    public static byte[] decryptBytes(byte[] pData, byte[] pKey) throws GeneralSecurityException {
        Cipher vCipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        vCipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(pKey, CIPHER_ALGORITHM));
        return vCipher.doFinal(pData);
    }
}
