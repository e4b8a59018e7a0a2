package com.velnenor.swup.ecs.communication.api.product;

import com.velnenor.cs.ma.domain.device.ModelNumber;

import java.util.List;

/**
 * Hardware variant of a product, linked by product ID, with its model numbers.
 */
public interface ECSHardwareVariant {
    String getProductId();

    String getName();

    String getHwVariantId();

    List<ModelNumber> getModelNumbers();

    /**
     * Boxed Long, so null is possible, unlike ECSModel and ECSProduct.
     */
    Long getLastModified();

}
