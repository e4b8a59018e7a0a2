/*
 * Identifies a product by either a string product id or a numeric legacy id, together with a
 * version number and a legacy-backend flag. Each constructor fills one id and marks the other as
 * absent: null for the string, -1 for the number. equals and hashCode use all four fields, so two
 * instances match only when both ids, the version and the flag agree.
 */
package com.velnenor.cs.ma.fc.domain.product;

/**
 * Meta data
 *
 */
public class ProductMetadata {
	
    private final long aLegacyProductId;
    private final String aProductId;
    private final long aVersion;
    private final boolean aIsLegacyBackend;
    
	public ProductMetadata(String essProductId,
			long version, boolean isLegacy) {
		aProductId = essProductId;
		// -1 marks that no legacy id was given; getLegacyProductId returns it unchanged.
		aLegacyProductId = -1L;
		aVersion = version;
		aIsLegacyBackend = isLegacy;
	}
	
    public ProductMetadata(long legacyProductId,
			long version, boolean isLegacy) {
		// null marks that no string id was given; getEssProductId returns it unchanged.
		aProductId = null;
		aLegacyProductId = legacyProductId;
		aVersion = version;
		aIsLegacyBackend = isLegacy;
	}
    
    /**
     * Get the legacy id
    * @return the legacy id
    */
    public long getLegacyProductId() {
        return aLegacyProductId;
    }

    /**
    * Get the product id
    * @return the product id
    */
   public String getEssProductId() {
       return aProductId;
   }
      
    /**
     * @return True if this product is backed by the legacy backend
     */
    public boolean isIsLegacyBackend() {
        return aIsLegacyBackend;
    }

    /**
     * Get the version
     * @return the version
     */
    public long getVersion() {
        return aVersion;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ProductMetadata [aLegacyProductId=");
        builder.append(aLegacyProductId);
        builder.append("aProductId=");
        builder.append(aProductId);
        builder.append(", aVersion=");
        builder.append(aVersion);
        builder.append(", aIsLegacyBackend=");
        builder.append(aIsLegacyBackend);
        builder.append("]");
        return builder.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((aProductId == null) ? 0 : aProductId.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        result = prime * result + (aIsLegacyBackend ? 1231 : 1237);
        // Folds the 64-bit id into 32 bits by XOR of its two halves. For the -1 marker the halves
        // cancel and this term adds 0.
        result = prime * result + (int) (aLegacyProductId ^ (aLegacyProductId >>> 32));
        result = prime * result + (int) (aVersion ^ (aVersion >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Needs an exact class match, so a subclass instance never equals a ProductMetadata.
        if (getClass() != obj.getClass()) {
            return false;
        }
        ProductMetadata other = (ProductMetadata) obj;
        // Null-safe id comparison: two absent string ids count as equal, and an absent id never
        // equals a present one.
        if (aProductId == null) {
            if (other.aProductId != null) {
                return false;
            }
        } else if (!aProductId.equals(other.aProductId)) {
            return false;
        }
        if (aIsLegacyBackend != other.aIsLegacyBackend) {
            return false;
        }
        if (aLegacyProductId != other.aLegacyProductId) {
            return false;
        }
        if (aVersion != other.aVersion) {
            return false;
        }
        return true;
    }
}
