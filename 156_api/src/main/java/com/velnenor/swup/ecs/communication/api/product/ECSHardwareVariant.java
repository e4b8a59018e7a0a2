package com.velnenor.swup.ecs.communication.api.product;

import com.velnenor.cs.ma.domain.device.ModelIdentifier;

import java.util.List;

/**
 * Hardware variant of a product, linked by product ID, with its model identifiers.
 */
public interface ECSHardwareVariant {
    String getProductId();

    String getName();

    String getHwVariantId();

    List<ModelIdentifier> getModelIdentifiers();

    /**
     * Boxed Long, so null is possible, unlike ECSModel and ECSProduct.
     */
    Long getLastModified();

}
