package com.velnenor.swup.ecs.communication.api.product;

import com.velnenor.cs.ma.domain.device.ModelIdentifier;

import java.util.List;

public interface ECSProductContainer {

    /**
     * Returned as a String, unlike the long timestamps on the individual entries.
     */
    String getLastModified();

    List<ECSProduct> getProducts();

    List<ECSHardwareVariant> getHardwareVariants();

    List<ECSModel> getModels();

    /**
     * End-of-support model identifiers, kept apart from the models list.
     */
    List<ModelIdentifier> getEOSModelIdentifiers();

}
