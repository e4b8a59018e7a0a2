/*
 * Holds one hardware variant: its id, its name, the id of its product, its model identifiers and a
 * last-modified value. Each is set once in the constructor and returned unchanged by its getter.
 */
package com.velnenor.swup.ecs.communication.impl.representations.product;

import com.velnenor.cs.ma.domain.device.ModelIdentifier;
import com.velnenor.swup.ecs.communication.api.product.ECSHardwareVariant;

import java.util.List;

/**
 * Holds references as given, with no copying or null checks; the model identifier list is returned
 * as the same instance the caller passed in.
 */
public class HardwareVariantRepresentationImpl implements ECSHardwareVariant {

    private final String aHwVariantId;
    private final String aName;
    private final String aProductId;
    private final List<ModelIdentifier> aModelIdentifiers;
    /**
     * The timestamp is kept boxed, so a null last-modified value is stored and returned as null.
     */
    private final Long aLastModified;

    /**
     * The first three arguments are all Strings (variant id, name, product id), so passing them in
     * the wrong order still compiles.
     */
    public HardwareVariantRepresentationImpl(String pHwVariantId, String pName, String pProductId, List<ModelIdentifier> pModelIdentifiers, Long pLastModified) {
        this.aHwVariantId = pHwVariantId;
        this.aName = pName;
        this.aProductId = pProductId;
        this.aModelIdentifiers = pModelIdentifiers;
        this.aLastModified = pLastModified;
    }

    @Override
    public Long getLastModified() {
        return aLastModified;
    }

    @Override
    public List<ModelIdentifier> getModelIdentifiers() {
        return aModelIdentifiers;
    }

    @Override
    public String getProductId() {
        return aProductId;
    }

    @Override
    public String getName() {
        return aName;
    }

    @Override
    public String getHwVariantId() {
        return aHwVariantId;
    }

}
