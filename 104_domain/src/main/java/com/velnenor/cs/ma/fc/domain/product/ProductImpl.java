/*
 * Value object behind the Product interface: its constructor fills product metadata, name,
 * platform keys, a sync date and a modification timestamp, and the getters hand these back
 * unchanged because there are no setters. Equality and hashing look only at the metadata, so
 * products are keyed by it in hash-based collections.
 */
package com.velnenor.cs.ma.fc.domain.product;

import com.velnenor.cs.ma.client.api.product.Product;
import com.velnenor.cs.ma.client.api.product.ProductMetadata;

import java.util.Date;

public class ProductImpl implements Product {

    private ProductMetadata aProductMetadata;

    private String aName;

    private String aPlatformKey;

    private String aInternalUpdatePlatformKey;

    private Date aSyncDate;

    private Long aModifiedDate;

    /**
     * Leaves every field null; the getters then return null, and equals treats two such instances
     * as equal.
     */
    public ProductImpl() {
    }

    public ProductImpl(ProductMetadata pProductMetadata,String pName, String pPlatformKey,
            String pInternalUpdatePlatformKey,
            Date pSyncDate,
            Long pModifiedDate) {
        super();
        aName = pName;
        aPlatformKey = pPlatformKey;
        aInternalUpdatePlatformKey = pInternalUpdatePlatformKey;
        aProductMetadata = pProductMetadata;
        aSyncDate = pSyncDate;
        aModifiedDate = pModifiedDate;
    }

    @Override
    public String getProductName() {
        return aName;
    }

    @Override
    public ProductMetadata getMetadata() {
        return aProductMetadata;
    }

    @Override
    public String getPlatformKey() {
        return aPlatformKey;
    }

    /**
     * Not part of the Product interface, so callers need a ProductImpl reference to reach this key
     * or the sync date below.
     */
    public String getIntenalUpdatePlatformKey() {
        return aInternalUpdatePlatformKey;
    }

    public Date getSynchDate() {
        return aSyncDate;
    }

    @Override
    public Long getModifiedDate() {
        return aModifiedDate;
    }

    @Override
    public String toString() {
        return String.format("Name=%s, PlatformKey=%s, %s", getProductName(), getPlatformKey(), getMetadata()
                        .toString());
    }

    /**
     * Hashes only the metadata, which keeps it consistent with equals; null metadata hashes to 31
     * (31 * 1 + 0).
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((aProductMetadata == null) ? 0 : aProductMetadata.hashCode());
        return result;
    }

    /**
     * Two instances with equal metadata are equal even if their name, keys or dates differ; the
     * getClass check stops a subclass instance from equalling a ProductImpl.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ProductImpl other = (ProductImpl)obj;
        if (aProductMetadata == null) {
            if (other.aProductMetadata != null)
                return false;
        } else if (!aProductMetadata.equals(other.aProductMetadata))
            return false;
        return true;
    }

}
