package com.velnenor.swup.ecs.communication.impl.representations.product;

import com.velnenor.cs.ma.domain.device.ModelNumber;
import com.velnenor.swup.ecs.communication.api.product.ECSHardwareVariant;

import java.util.List;

/**
 * Holds references as given, with no copying or null checks; the model number list is returned as
 * the same instance the caller passed in.
 */
public class HardwareVariantRepresentationImpl implements ECSHardwareVariant {

    private final String aHwVariantId;
    private final String aName;
    private final String aProductId;
    private final List<ModelNumber> aModelNumbers;
    /**
     * Boxed, so last-modified may be null here, unlike the model and product types which unbox it.
     */
    private final Long aLastModified;

    public HardwareVariantRepresentationImpl(String pHwVariantId, String pName, String pProductId, List<ModelNumber> pModelnumbers, Long pLastModified) {
        this.aHwVariantId = pHwVariantId;
        this.aName = pName;
        this.aProductId = pProductId;
        this.aModelNumbers = pModelnumbers;
        this.aLastModified = pLastModified;
    }

    @Override
    public Long getLastModified() {
        return aLastModified;
    }

    @Override
    public List<ModelNumber> getModelNumbers() {
        return aModelNumbers;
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
