package com.velnenor.cs.generic.security;

import java.io.FileNotFoundException;
import java.security.InvalidKeyException;
import java.security.PublicKey;
import java.security.SignatureException;

/**
 * Holds a Signature initialised once for verification with the getter's public key, and serialises
 * its use.
 */
public class Verifier {

    /** Public key to check signature. */
    private final PublicKey aPublicKey;
    /** Signature object using public key - not thread safe. */
    private final java.security.Signature aSignature;

    /**
     * Constructor.
     * @param pPublicKeyGetter - provides the public key used to verify
     * @param pSignature - signature object using public key - not thread safe
     */
    public Verifier(PublicKeyGetter pPublicKeyGetter, java.security.Signature pSignature) {
        try {
            aPublicKey = pPublicKeyGetter.getPublicKey();
        } catch (FileNotFoundException ex) {
            // A missing key fails construction at once instead of failing on the first verify.
            throw new RuntimeException("No public key found! Could not create Verifier.", ex);
        }
        aSignature = pSignature;
        init();
    }

    /** Initialize signature. */
    private void init() {
        // Initialize the signature with the key (only done once)
        try {
            // The message below mentions a private key, although the key here is public.
            aSignature.initVerify(aPublicKey);
        } catch (InvalidKeyException ex) {
            throw new RuntimeException("Failed to initialize the signature with the private key!", ex);
        }
    }

    /**
     * Verifies signature.
     * Method is synchronized because signobj obj. is not thread safe!
     * @param pSignature - signature to be verified
     * @param pData - data to be verified
     * @return true if verified, false otherwise
     * @throws SignatureException
     */
    public synchronized boolean verify(byte[] pSignature, byte[] pData) throws SignatureException {
        aSignature.update(pData);
        // verify() resets the state even on mismatch, so the next call starts clean. The lock
        // keeps update and verify from interleaving across threads.
        return aSignature.verify(pSignature);
    }
}
