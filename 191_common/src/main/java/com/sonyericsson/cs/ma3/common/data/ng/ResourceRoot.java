package com.sonyericsson.cs.ma3.common.data.ng;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The root directory of a set of resources in the generated storage, e.g. the resources common to
 * all clients or those of a user. Each root holds its resources per revision type.
 */
public abstract class ResourceRoot implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The prefix of the directory of a revision type. */
    private static final String REVISION_TYPE_PREFIX = "r";

    /** The encoding of the names in a location. */
    private static final String ENCODING = "UTF-8";

    /** The revision type of the resources. */
    private final int aRevisionType;

    /**
     * Creates a root.
     *
     * @param pRevisionType the revision type of the resources
     */
    protected ResourceRoot(int pRevisionType) {
        aRevisionType = pRevisionType;
    }

    /**
     * Gets the location of the root, relative to the root of the storage, without a trailing "/".
     *
     * @return the location of the root
     */
    public abstract String getLocation();

    /**
     * Gets the name of the directory of the revision type: "r&lt;revision type&gt;".
     *
     * @return the name of the directory of the revision type
     */
    protected String getRevisionTypeLocation() {
        return REVISION_TYPE_PREFIX + aRevisionType;
    }

    /**
     * URL encodes a name for use in a location (a space gives "%20", not "+").
     *
     * @param pName the name
     * @return the encoded name
     */
    protected static String encode(String pName) {
        try {
            return URLEncoder.encode(pName, ENCODING).replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(ENCODING + " not supported", e);
        }
    }

    @Override
    public String toString() {
        return getLocation();
    }
}
