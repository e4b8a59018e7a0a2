/*
 * Bundles a catalog snapshot: a last-modified marker for the container plus lists of products,
 * hardware variants, models and EOS model identifiers. Each getter returns the matching
 * constructor argument.
 */
package com.velnenor.swup.ecs.communication.impl.representations.product;

import com.velnenor.cs.ma.domain.device.ModelIdentifier;
import com.velnenor.swup.ecs.communication.api.product.ECSHardwareVariant;
import com.velnenor.swup.ecs.communication.api.product.ECSModel;
import com.velnenor.swup.ecs.communication.api.product.ECSProduct;
import com.velnenor.swup.ecs.communication.api.product.ECSProductContainer;

import java.util.List;

/**
 * Aggregates products, hardware variants, models and end-of-support model identifiers as the lists
 * passed in; nothing is copied or validated, so null or shared lists reach callers unchanged.
 */
public class ProductContainerRepresenationImpl implements ECSProductContainer {

    /**
     * The container's timestamp is a String, unlike the numeric per-item timestamps; it is neither
     * parsed nor checked.
     */
    private final String aLastModified;
    private final List<ECSProduct> aProducts;
    private final List<ECSHardwareVariant> aHardwareVariants;
    private final List<ECSModel> aModels;
    /**
     * Nothing ties these identifiers to the entries in aModels; consistency between the two lists
     * is up to whoever builds the container.
     */
    private final List<ModelIdentifier> aEOSModelIdentifiers;

    /**
     * Three of the list parameters differ only in element type, so the compiler catches an
     * argument swap; the String timestamp must come first.
     */
    public ProductContainerRepresenationImpl(String pLastModified, List<ECSProduct> pProducts, List<ECSHardwareVariant> pHardwareVariants,
            List<ECSModel> pModels, List<ModelIdentifier> pEOSModelIdentifiers) {
        this.aLastModified = pLastModified;
        this.aProducts = pProducts;
        this.aHardwareVariants = pHardwareVariants;
        this.aModels = pModels;
        this.aEOSModelIdentifiers = pEOSModelIdentifiers;
    }

    @Override
    public String getLastModified() {
        return aLastModified;
    }

    @Override
    public List<ECSProduct> getProducts() {
        return aProducts;
    }

    @Override
    public List<ECSHardwareVariant> getHardwareVariants() {
        return aHardwareVariants;
    }

    @Override
    public List<ECSModel> getModels() {
        return aModels;
    }

    @Override
    public List<ModelIdentifier> getEOSModelIdentifiers() {
        return aEOSModelIdentifiers;
    }

}
