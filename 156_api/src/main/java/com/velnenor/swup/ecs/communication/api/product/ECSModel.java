/*
 * Read-only view of a model, tied to its hardware variant by ID, with aliases and an
 * end-of-support flag.
 */
package com.velnenor.swup.ecs.communication.api.product;

import java.util.List;

public interface ECSModel {
    String getModelId();

    String getName();

    String getHardwareVariantId();

    List<String> getAliases();

    long getLastModified();

    boolean isEos();
}
