/*
 * Lookup interface over product data: single results come back as Optional, multiple as
 * Collection, and isEndOfSupport takes both a model identifier and a model name.
 * findHardwareVariant's result can feed findModels, chaining identifier to variant to models.
 */
package com.velnenor.cs.ma.client.api.product;

import com.velnenor.cs.ma.domain.device.ModelIdentifier;

import java.util.Collection;
import java.util.Optional;

public interface ProductRepository {
    boolean isEndOfSupport(ModelIdentifier pModelIdentifier, ModelName pModelName);

    Optional<HardwareVariant> findHardwareVariant(ModelIdentifier pModelIdentifier);

    Collection<Model> findModels(HardwareVariant pHardwareVariant);

    Optional<Model> findModelByName(ModelName pModelName);

    Collection<Model> findModelsByAlias(final String pAlias);

    Optional<Product> findProductByProductId(String pProductId);

    Optional<HardwareVariant> findHardwareVariantById(String pHardwareVariantId);

    Collection<Model> getAllModels();

    Optional<Model> findModelById(String pModelInfoId);
}
