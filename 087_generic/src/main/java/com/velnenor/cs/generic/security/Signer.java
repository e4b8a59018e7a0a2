package com.velnenor.cs.generic.security;

import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.SignatureException;

/**
 * Wraps a shared java.security.Signature that is initialised once for signing and serialises its
 * use.
 */
public class Signer {

    /** Private key that is used to sign. */
    private final PrivateKey aPrivateKey;

    /** Signature object using private key - not thread safe. */
    private final java.security.Signature aSignature;

    /** The name of the cert that uses this signer. Useful when logging. */
    private final String aCertName;

    /**
     * Constructor.
     * @param pPrivateKey - private key used to sign, may be null
     * @param pSignature - signature object using private key
     * @param pCertName - the name of the cert that uses this signer. Useful when logging
     */
    public Signer(PrivateKey pPrivateKey, java.security.Signature pSignature, String pCertName) {
        aPrivateKey = pPrivateKey;
        aSignature = pSignature;
        aCertName = pCertName;
        // With a null key the Signature stays uninitialised, and sign() then throws
        // SignatureException.
        if (aPrivateKey != null) {
            init();
        }
    }

    /** Initialize the signature. */
    private void init() {
        // Initialize the signature with the key (only done once)
        try {
            aSignature.initSign(aPrivateKey);
        } catch (InvalidKeyException ex) {
            throw new RuntimeException("Failed to initialize the signature with the private key!", ex);
        }
    }

    /**
     * Sign the given data and return the result.
     * Method is synchronized because signobj obj. is not thread safe!
     * @param pData the data to sign
     * @return byte[] the result of the signing
     * @throws SignatureException
     */
    public synchronized byte[] sign(String pData) throws SignatureException {
        // Uses the platform default charset, so the signed bytes depend on the JVM's encoding for
        // non-ASCII data.
        aSignature.update(pData.getBytes());
        // sign() resets the object for the next call, which is why a single initSign is enough.
        return aSignature.sign();
    }

    /** @return the name of the cert that uses this signer. Useful when logging */
    public String getCertName() {
        return aCertName;
    }
}
