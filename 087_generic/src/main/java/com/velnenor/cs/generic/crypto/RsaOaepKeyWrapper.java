/*
 * Encrypts a symmetric key with an RSA public key using OAEP padding, with SHA-256 as both the
 * hash and the MGF1 digest. The public key is checked first: it must be an RSA key with a modulus
 * of at least 3072 bits, or InvalidKeyException is thrown before any Cipher is created. Each call
 * builds its own Cipher, so the instance holds no mutable state.
 */
package com.velnenor.cs.generic.crypto;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.MGF1ParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

/**
 * RSA-OAEP with SHA-256 for symmetric key wrapping. Requires a minimum 3072-bit
 * RSA public key.
 */
public final class RsaOaepKeyWrapper implements AsymmetricKeyWrapper
{
    private static final String CIPHER_TRANSFORMATION = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";
    /**
     * The explicit spec fixes the MGF1 digest to SHA-256, so it is not left to the provider's
     * default for this transformation.
     */
    private static final OAEPParameterSpec OAEP_PARAMETER_SPEC = new OAEPParameterSpec(
            "SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT);
    private static final int MIN_MODULUS_BITS = 3072;

    @Override
    public byte[] wrapKey(PublicKey pPublicKey,
                          SecretKey pKey) throws GeneralSecurityException
    {
        checkKeyStrength(pPublicKey);

        Cipher vCipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        vCipher.init(Cipher.WRAP_MODE, pPublicKey, OAEP_PARAMETER_SPEC);

        return vCipher.wrap(pKey);
    }

    private static void checkKeyStrength(PublicKey pPublicKey) throws InvalidKeyException
    {
        // instanceof is false for null, so a null key also ends here, and the message reports
        // "null".
        if(!(pPublicKey instanceof RSAPublicKey))
        {
            throw new InvalidKeyException("Not an RSA public key: "
                    + (pPublicKey == null ? "null" : pPublicKey.getClass().getName()));
        }

        // The size comes from the modulus bit length: a 2048-bit key gives 2048 < 3072 and is
        // rejected, while a 4096-bit key passes.
        int vModulusBits = ((RSAPublicKey) pPublicKey).getModulus().bitLength();
        if(vModulusBits < MIN_MODULUS_BITS)
        {
            throw new InvalidKeyException("RSA modulus too weak: " + vModulusBits
                    + " bits, minimum is " + MIN_MODULUS_BITS + " bits");
        }
    }
}
