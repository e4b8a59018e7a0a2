package com.sonyericsson.cs.ma3.common.data.ng;

import java.io.Serializable;

/**
 * The key of a resource (or of a directory of resources) below a {@link ResourceRoot}:
 * "[&lt;variant&gt;/]&lt;type&gt;[/&lt;name&gt;]". The name may hold parts separated by "/".
 */
public class ResourceKey implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The variant, <code>null</code> for none. */
    private final ResourceVariant aVariant;

    /** The type. */
    private final ResourceTypes aType;

    /** The name, <code>null</code> for the directory of the type. */
    private final String aName;

    /**
     * Creates the key of the directory of a type.
     *
     * @param pType the type
     */
    public ResourceKey(ResourceTypes pType) {
        this(null, pType, null);
    }

    /**
     * Creates the key of the directory of a type of a variant.
     *
     * @param pVariant the variant
     * @param pType the type
     */
    public ResourceKey(ResourceVariant pVariant, ResourceTypes pType) {
        this(pVariant, pType, null);
    }

    /**
     * Creates the key of a resource.
     *
     * @param pType the type
     * @param pName the name
     */
    public ResourceKey(ResourceTypes pType, String pName) {
        this(null, pType, pName);
    }

    /**
     * Creates the key of a resource of a variant.
     *
     * @param pVariant the variant, <code>null</code> for none
     * @param pType the type
     * @param pName the name, <code>null</code> for the directory of the type
     * @throws IllegalArgumentException if the type is <code>null</code>
     */
    public ResourceKey(ResourceVariant pVariant, ResourceTypes pType, String pName) {
        if (pType == null) {
            throw new IllegalArgumentException("Resource type must not be null");
        }
        aVariant = pVariant;
        aType = pType;
        aName = pName;
    }

    /**
     * Gets the location of the resource relative to its root.
     *
     * @return "[&lt;variant&gt;/]&lt;type&gt;[/&lt;name&gt;]"
     */
    public String getLocation() {
        StringBuilder vLocation = new StringBuilder();
        if (aVariant != null) {
            vLocation.append(aVariant.getName()).append('/');
        }
        vLocation.append(aType.getDirectoryName());
        if (aName != null) {
            vLocation.append('/').append(aName);
        }
        return vLocation.toString();
    }

    @Override
    public String toString() {
        return getLocation();
    }
}
