package com.velnenor.cs.generic.security;

import java.io.File;
import java.io.FileNotFoundException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Builds a PrivateKey from a PKCS#8 DER key file and caches it after the first successful load.
 */
public class PrivateKeyGetter extends KeyGetter {

    /** PrivateKey key object. */
    private PrivateKey aPrivateKey;

    /**
     * Constructor.
     * @param pPrivateKeyFileLocation Location of private key file
     * @param pAlgorithm the algorithm used when generating the key
     */
    public PrivateKeyGetter(String pPrivateKeyFileLocation, String pAlgorithm) {
        super(new File(pPrivateKeyFileLocation), pAlgorithm);
    }

    /**
     * Get private key object.
     * @return PrivateKey - private key object
     * @throws FileNotFoundException when key file does not exist or is a directory
     */
    public PrivateKey getPrivateKey() throws FileNotFoundException {
        // Lazy cache with no synchronization; concurrent first calls may each parse the file, and
        // the last assignment wins.
        if (aPrivateKey == null) {
            try {
                KeyFactory keyFactory = KeyFactory.getInstance(aAlgorithm);
                // Generate private key from encoded key spec
                aPrivateKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(getEncodedKey()));
            } catch (NoSuchAlgorithmException | InvalidKeySpecException ex) {
                // An unknown algorithm or malformed key bytes become unchecked; only a missing
                // file stays checked.
                throw new RuntimeException(ex);
            }
        }
        return aPrivateKey;
    }
}
