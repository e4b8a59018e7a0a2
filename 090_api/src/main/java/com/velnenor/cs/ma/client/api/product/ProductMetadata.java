package com.velnenor.cs.ma.client.api.product;

/**
 * This class contains extra data needed for products in ServiceInit.
 * If the "legacy backend prop" is true, then the productId needs to be a long,
 * otherwise, use a normal string.
 *
 */
public class ProductMetadata {

    /**
     * Set to -1 when the string constructor is used.
     */
    private final long aLegacyProductId;
    /**
     * Set to null when the long constructor is used; not final, as setEssProductId can replace it.
     */
    private String aProductId;
    private final boolean aIsLegacyBackend;

    @Override
    public String toString() {
        return "ProductMetadata [aLegacyProductId=" + aLegacyProductId + ", aProductId="
                + aProductId + ", aIsLegacyBackend=" + aIsLegacyBackend + "]";
    }

    /**
     * @param pProductId The productId, as a string. It will only be used if the "legacy" backend property
     *                   is not active.
     * @param pIsLegacyBackend Which backend to use.
     */
    public ProductMetadata(final String pProductId, final boolean pIsLegacyBackend) {
        aProductId = pProductId;
        aLegacyProductId = -1;
        aIsLegacyBackend = pIsLegacyBackend;
    }

    /**
     * @param pProductId The productId, as a long. It will only be used if the "legacy" backend property
     *                   is active.
     * @param pIsLegacyBackend Which backend to use.
     */
    public ProductMetadata(final long pProductId, final boolean pIsLegacyBackend) {
        // Only one id form is kept; the other gets its placeholder, null or -1.
        aProductId = null;
        aLegacyProductId = pProductId;
        aIsLegacyBackend = pIsLegacyBackend;
    }

    /**
     * @return The legacy (long) product id.
     */
    public long getLegacyProductId() {
        return aLegacyProductId;
    }

    /**
     * @return The (String) product id, used when isIsLegacyBackend is false.
     */
    public String getEssProductId() {
        return aProductId;
    }

    /**
     * @return Whether or not the legacy backend is used.
     */
    public boolean isIsLegacyBackend() {
        return aIsLegacyBackend;
    }

    /**
     * Uses all three fields, matching equals; the long is folded as in Long.hashCode, e.g. 1L<<32
     * becomes 1, and the booleans map to 1231 or 1237 as in Boolean.hashCode.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = (prime * result) + ((aProductId == null) ? 0 : aProductId.hashCode());
        result = (prime * result) + (aIsLegacyBackend ? 1231 : 1237);
        result = (prime * result) + (int) (aLegacyProductId ^ (aLegacyProductId >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ProductMetadata other = (ProductMetadata) obj;
        if (aProductId == null) {
            if (other.aProductId != null)
                return false;
        } else if (!aProductId.equals(other.aProductId))
            return false;
        if (aIsLegacyBackend != other.aIsLegacyBackend)
            return false;
        if (aLegacyProductId != other.aLegacyProductId)
            return false;
        return true;
    }

    /**
     * Sets the (String) product id.
     */
    public void setEssProductId(String pProductId) {
        aProductId = pProductId;
    }
}
