package com.velnenor.cs.ma.fc.core.service;

import com.velnenor.cs.ma.client.api.product.ModelName;

/**
 * Holds the criteria for one search against a single backend. Any field may be null when it is not
 * used.
 */
public class ServiceSearchQuery {
    private final boolean aUseLegacyBackend;
    private final ModelName aModelName;
    private final String aModelId;
    private final String aFreeText;

    public ServiceSearchQuery(final boolean pUseLegacyBackend, final ModelName pModelName, final String pModelId, final String pFreeText) {
        this.aUseLegacyBackend = pUseLegacyBackend;
        this.aModelName = pModelName;
        this.aModelId = pModelId;
        this.aFreeText = pFreeText;
    }

    /**
     * @return true if legacy backend should be used, else false
     */
    public boolean isLegacyBackend() {
        return aUseLegacyBackend;
    }

    /**
     * Get model name when search for service is targeted against a product
     *
     * @return model name, or null if not used
     */
    public ModelName getModelName() {
        return aModelName;
    }

    /**
     * Get model id when search for service is targeted against a product
     *
     * @return model id, or null if not used
     */
    public String getModelId() {
        return aModelId;
    }

    /**
     * Get model name as string if needed (e.g. API requirements)
     *
     * @return model name, or null if not used
     */
    public String getModelNameString() {
        if (aModelName != null) {
            return aModelName.getValue();
        }
        return null;
    }

    /**
     * Get free text used for search
     *
     * @return free text, or null if not used
     */
    public String getFreeText() {
        return aFreeText;
    }

    /**
     * The free text is included, so the full search input shows up anywhere this string is logged.
     */
    @Override
    public String toString() {
        return "ServiceSearchQuery [aUseLegacyBackend=" + aUseLegacyBackend + ", aModelName=" + aModelName + ", aModelId="
                + aModelId + ", aFreeText=" + aFreeText + "]";
    }
}
