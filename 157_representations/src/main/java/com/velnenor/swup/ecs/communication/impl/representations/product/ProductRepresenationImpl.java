/*
 * Holds one product's id, name, update platform key and last-modified time, all fixed at
 * construction.
 */
package com.velnenor.swup.ecs.communication.impl.representations.product;

import com.velnenor.swup.ecs.communication.api.product.ECSProduct;

public class ProductRepresenationImpl implements ECSProduct {

    private final String aId;
    private final String aName;
    private final String aUpdatePlatformKey;
    /**
     * Kept as a primitive, so getLastModified never returns null.
     */
    private final long aLastModified;

    /**
     * pLastModified is unboxed on assignment, so null here throws a NullPointerException during
     * construction.
     */
    public ProductRepresenationImpl(String pId, String pName, String pUpdatePlatformKey, Long pLastModified) {
        this.aId = pId;
        this.aName = pName;
        this.aUpdatePlatformKey = pUpdatePlatformKey;
        this.aLastModified = pLastModified;
    }

    @Override
    public String getId() {
        return aId;
    }

    @Override
    public String getName() {
        return aName;
    }

    /**
     * The key is returned exactly as supplied, with no normalisation or null check.
     */
    @Override
    public String getUpdatePlatformKey() {
        return aUpdatePlatformKey;
    }

    @Override
    public long getLastModified() {
        return aLastModified;
    }
}
