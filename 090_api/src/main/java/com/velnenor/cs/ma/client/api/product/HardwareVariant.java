package com.velnenor.cs.ma.client.api.product;

import com.velnenor.cs.ma.domain.device.ModelIdentifier;

import java.util.ArrayList;
import java.util.List;

/**
 * A hardware model represents a hardware (PCB) variant of a Product
 */
public class HardwareVariant {

    private final String aHardwareVariantId;
    private final String aProductId;
    /**
     * Legacy model numbers; only filled by parsing and emptied by updateModelIdentifier.
     */
    private List<ModelIdentifier> aModelNumbers;
    private List<ModelIdentifier> aModelIdentifiers;
    private Long aModifiedDate;

    public HardwareVariant(
            String pHardwareVariantId,
            String pProductId,
            List<ModelIdentifier> pModelIdentifiers,
            Long pModifiedDate) {
        aHardwareVariantId = pHardwareVariantId;
        aProductId = pProductId;
        aModelIdentifiers = pModelIdentifiers;
        aModifiedDate = pModifiedDate;

        // Checked after assignment, so the object is never returned without an id and identifier
        // list.
        if (aHardwareVariantId == null || aModelIdentifiers == null) {
            throw new IllegalArgumentException(
                    "Please make sure that the Hardware Variant object is complete with a list of modelIdentifiers "
                            + "and a Hardware ID.");
        }
    }

    /**
     * Get the Hardware Id for the hardware variant
     * @return The Hardware Id
     */
    public String getHardwareVariantId() {
        return aHardwareVariantId;
    }

    /**
     * Get the productId that this Hardware variant belongs to.
     * Note that this id is a product code and not a end user product name
     * @return The alphanumeric product code.
     */
    public String getProductId() {
        return aProductId;
    }

    public List<ModelIdentifier> getModelIdentifiers() {
        return aModelIdentifiers;
    }

    /**
     * Keeps the list free of duplicates by equals; fails if the list passed in is immutable.
     */
    public void addModelIdentifier(ModelIdentifier pModelIdentifier) {
        if (!aModelIdentifiers.contains(pModelIdentifier)) {
            aModelIdentifiers.add(pModelIdentifier);
        }
    }

    public void addModelIdentifiers(List<ModelIdentifier> pModelIdentifiers) {
        for (ModelIdentifier modelIdentifier : pModelIdentifiers) {
            addModelIdentifier(modelIdentifier);
        }
    }

    /**
     * Returns true only if the identifier was present.
     */
    public boolean removeModelIdentifier(ModelIdentifier pModelIdentifier) {
        return aModelIdentifiers.remove(pModelIdentifier);
    }

    /**
     * Converts the list of model numbers (deprecated types) to a list of model identifiers. This should be called
     * after the Hardware variants have been initially parsed from productstorage. After a new product file has been
     * downloaded this method should not be used.
     */
    public void updateModelIdentifier() {

        // Throws NullPointerException if the model numbers were never set or this already ran, as
        // they are nulled below.
        aModelIdentifiers = new ArrayList<>(aModelNumbers);
        aModelNumbers = null;
    }

    public Long getModifiedDate() {
        return aModifiedDate;
    }

    /**
     * Hash and equality use only the hardware variant id, so variants with the same id are equal
     * whatever their identifiers.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((aHardwareVariantId == null) ? 0 : aHardwareVariantId.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "HardwareVariant"
                + " [id=" + aHardwareVariantId + "]";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        HardwareVariant other = (HardwareVariant) obj;
        if (aHardwareVariantId == null) {
            if (other.aHardwareVariantId != null) {
                return false;
            }
        } else if (!aHardwareVariantId.equals(other.aHardwareVariantId)) {
            return false;
        }
        return true;
    }
}
