/*
 * Two service categories, software and product, each carrying a human-readable display name
 * returned by getDisplayName.
 */
package com.velnenor.cs.ess.shared.service;

public enum ServiceCategory {
    SOFTWARE_SERVICE("Software service"), PRODUCT_SERVICE("Product service");

    private final String aDisplayName;

    ServiceCategory(String pDisplayName) {
        aDisplayName = pDisplayName;
    }

    public String getDisplayName() {
        return aDisplayName;
    }
}
