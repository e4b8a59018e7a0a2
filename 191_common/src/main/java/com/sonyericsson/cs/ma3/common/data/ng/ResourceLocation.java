package com.sonyericsson.cs.ma3.common.data.ng;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The location of a resource in the generated storage, relative to the root of the storage:
 * "&lt;root&gt;/&lt;key&gt;[.&lt;extension&gt;]". The key of a hashed location is replaced by the
 * hexadecimal SHA-1 digest of the location of the key, so that the names of the resources (e.g.
 * the identifiers of a script search) cannot be read from or guessed for the location.
 */
public class ResourceLocation implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The digest algorithm of hashed locations. */
    private static final String DIGEST_ALGORITHM = "SHA-1";

    /** The root of the resource. */
    private final ResourceRoot aRoot;

    /** The key of the resource. */
    private final ResourceKey aKey;

    /** The file extension, <code>null</code> for none (e.g. a directory). */
    private final FileExtension aExtension;

    /** If the key is hashed in the location. */
    private final boolean aHashed;

    /**
     * Creates a location.
     *
     * @param pRoot the root of the resource
     * @param pKey the key of the resource
     * @param pExtension the file extension, <code>null</code> for none
     * @param pHashed if the key is hashed in the location
     * @throws IllegalArgumentException if the root or key is <code>null</code>
     */
    public ResourceLocation(ResourceRoot pRoot, ResourceKey pKey, FileExtension pExtension,
            boolean pHashed) {
        if (pRoot == null || pKey == null) {
            throw new IllegalArgumentException("Root and key must not be null: " + pRoot + ", " + pKey);
        }
        aRoot = pRoot;
        aKey = pKey;
        aExtension = pExtension;
        aHashed = pHashed;
    }

    /**
     * Gets the location relative to the root of the storage.
     *
     * @return "&lt;root&gt;/&lt;key or its digest&gt;[.&lt;extension&gt;]"
     */
    public String getLocation() {
        StringBuilder vLocation = new StringBuilder(aRoot.getLocation()).append('/');
        if (aHashed) {
            vLocation.append(hash(aKey.getLocation()));
        } else {
            vLocation.append(aKey.getLocation());
        }
        if (aExtension != null) {
            vLocation.append('.').append(aExtension.getExtension());
        }
        return vLocation.toString();
    }

    /**
     * Computes the hexadecimal (lower case) SHA-1 digest of a text.
     */
    private static String hash(String pText) {
        byte[] vDigest;
        try {
            vDigest = MessageDigest.getInstance(DIGEST_ALGORITHM).digest(
                    pText.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(DIGEST_ALGORITHM + " not supported", e);
        }
        StringBuilder vHex = new StringBuilder(vDigest.length * 2);
        for (byte vByte : vDigest) {
            vHex.append(Character.forDigit((vByte >> 4) & 0x0F, 16));
            vHex.append(Character.forDigit(vByte & 0x0F, 16));
        }
        return vHex.toString();
    }

    @Override
    public String toString() {
        return getLocation();
    }
}
