package com.velnenor.cs.generic.security;

import java.io.File;
import java.io.FileNotFoundException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/** Utility class to handle public keys. */
public class PublicKeyGetter extends KeyGetter {

    /** PublicKey key object - lazy loaded. */
    private PublicKey aPublicKey;

    /**
     * Constructor.
     * @param pPublicKeyFileLocation Location of public key file
     * @param pAlgorithm the algorithm used when generating the key
     */
    public PublicKeyGetter(String pPublicKeyFileLocation, String pAlgorithm) {
        // The location becomes a File; when it does not exist, KeyGetter treats it as a classpath
        // resource path.
        super(new File(pPublicKeyFileLocation), pAlgorithm);
    }

    /**
     * Get public key object.
     * @return PublicKey public key object
     * @throws FileNotFoundException when key file does not exist or is a directory
     */
    public PublicKey getPublicKey() throws FileNotFoundException {
        // Lazy cache with no synchronization; the key file is read at most once per instance after
        // success.
        if (aPublicKey == null) {
            try {
                KeyFactory keyFactory = KeyFactory.getInstance(aAlgorithm);
                // Generate public key from encoded key spec
                aPublicKey = keyFactory.generatePublic(new X509EncodedKeySpec(getEncodedKey()));
            } catch (NoSuchAlgorithmException | InvalidKeySpecException ex) {
                // An unknown algorithm or a key that is not X.509 SubjectPublicKeyInfo DER is
                // rethrown unchecked.
                throw new RuntimeException(ex);
            }
        }
        return aPublicKey;
    }
}
