package com.velnenor.cs.ma.fc.domain.product;

/**
 * Name of the market. In our case corresponding to carrier name used by retail
 * or carrier/partners.
 *
 */
public class MarketName implements Comparable<MarketName> {
    /** The name. */
    private final String aName;

    /**
     * Create a Market Name.
     *
     * @param name the name
     */
    public MarketName(String name) {
        // Null is rejected here, so equals, hashCode and compareTo can dereference aName without
        // checks.
        if (name == null) {
            throw new IllegalArgumentException("Not null");
        }
        aName = name;
    }

    /**
     * Gets the name.
     *
     * @return the name
     */
    public String getName() {
        return aName;
    }

    @Override
    public String toString() {
        return aName;
    }

    @Override
    public int hashCode() {
        return aName.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MarketName) {
            MarketName other = (MarketName)obj;
            return aName.equals(other.getName());
        }
        return false;
    }

    @Override
    public int compareTo(MarketName o) {
        // Ordering is case-sensitive and lexicographic, which matches equals.
        return getName().compareTo(o.getName());
    }
}
