package com.velnenor.cs.ma.client.api.product;

import java.util.List;

/**
 * A model is a variant of a hardware variant and has a name on its own. Several models can share the
 * same hardware entry
 */
public interface Model {

    /**
     * Setters allow a model to be relinked to another id or hardware variant after creation.
     */
    void setModelId(String modelId);

    void setHwVariantId(String hwVariantId);

    public String getModelId();

    public ModelName getName();

    public String getHwVariantId();

    public Long getModifiedDate();

    public List<String> getAliases();

    /**
     * True when this model has reached end of support.
     */
    public boolean isEos();
}
