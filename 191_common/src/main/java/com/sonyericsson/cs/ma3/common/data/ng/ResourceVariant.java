package com.sonyericsson.cs.ma3.common.data.ng;

import java.io.Serializable;

/**
 * A variant of the resources, e.g. of a client variant; each variant is a directory of its own.
 */
public class ResourceVariant implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The name of the variant. */
    private final String aName;

    /**
     * Creates a variant.
     *
     * @param pName the name of the variant
     * @throws IllegalArgumentException if the name is <code>null</code> or empty
     */
    public ResourceVariant(String pName) {
        if (pName == null || pName.length() == 0) {
            throw new IllegalArgumentException("Variant name must not be empty");
        }
        aName = pName;
    }

    /**
     * @return the name of the variant
     */
    public String getName() {
        return aName;
    }
}
