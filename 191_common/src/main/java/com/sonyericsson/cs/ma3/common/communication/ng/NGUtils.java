package com.sonyericsson.cs.ma3.common.communication.ng;

import com.sonyericsson.cs.ma3.common.data.ng.ResourceKey;
import com.sonyericsson.cs.ma3.common.data.ng.ResourceTypes;
import com.sonyericsson.cs.ma3.common.data.ng.ResourceVariant;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Helpers that build the names of the NG (generated storage) resources. A resource name is made
 * of parts separated by "/"; a part that stands for an identifier is "&lt;category&gt;_&lt;value&gt;",
 * e.g. "TAC8_35123456/CDA_1234-5678", with category and value URL encoded.
 */
public final class NGUtils {

    /** Separates the category from the value in a resource key part. */
    private static final String KEY_PART_SEPARATOR = "_";

    /** The identifier category of a TAC8. */
    private static final String TAC8_CATEGORY = "TAC8";

    /** The encoding of the resource names. */
    private static final String ENCODING = "UTF-8";

    /**
     * Private constructor, only static methods.
     */
    private NGUtils() {
        // Nothing to do
    }

    /**
     * Creates the key of a resource.
     *
     * @param pType the type of the resource
     * @param pName the name of the resource, may hold parts separated by "/"
     * @return the resource key
     * @throws IllegalArgumentException if the type is <code>null</code> or the name empty
     */
    public static ResourceKey createResourceKey(ResourceTypes pType, String pName) {
        checkKey(pType, pName);
        return new ResourceKey(pType, pName);
    }

    /**
     * Creates the key of a resource of a variant.
     *
     * @param pVariant the variant of the resource
     * @param pType the type of the resource
     * @param pName the name of the resource, may hold parts separated by "/"
     * @return the resource key
     * @throws IllegalArgumentException if the type is <code>null</code> or the name empty
     */
    public static ResourceKey createResourceKey(ResourceVariant pVariant, ResourceTypes pType,
            String pName) {
        checkKey(pType, pName);
        return new ResourceKey(pVariant, pType, pName);
    }

    /**
     * Gets the resource name of a resource identified by a (database) id.
     *
     * @param pId the id
     * @return the resource name
     */
    public static String getResourceKeyNameFromId(long pId) {
        return Long.toString(pId);
    }

    /**
     * Creates the part of a resource name that stands for an identifier:
     * "&lt;category&gt;_&lt;value&gt;", both URL encoded.
     *
     * @param pCategory the identifier category, e.g. "TAC8"
     * @param pValue the identifier value
     * @return the resource name part
     * @throws IllegalArgumentException if the category or value is <code>null</code>
     */
    public static String createResourceKeyPart(String pCategory, String pValue) {
        if (pCategory == null || pValue == null) {
            throw new IllegalArgumentException("Category and value must not be null: "
                    + pCategory + ", " + pValue);
        }
        return encode(pCategory.trim()) + KEY_PART_SEPARATOR + encode(pValue.trim());
    }

    /**
     * Gets the resource name of a resource keyed by a TAC8.
     *
     * @param pTac8 the TAC8
     * @return the resource name
     */
    public static String getResourceNameFromTac8(String pTac8) {
        return createResourceKeyPart(TAC8_CATEGORY, pTac8);
    }

    /**
     * Checks the type and name of a resource key.
     */
    private static void checkKey(ResourceTypes pType, String pName) {
        if (pType == null) {
            throw new IllegalArgumentException("Resource type must not be null");
        }
        if (pName == null || pName.length() == 0) {
            throw new IllegalArgumentException("Resource name must not be empty");
        }
    }

    /**
     * URL encodes a string for use in a path (a space gives "%20", not "+").
     */
    private static String encode(String pString) {
        try {
            return URLEncoder.encode(pString, ENCODING).replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(ENCODING + " not supported", e);
        }
    }
}
