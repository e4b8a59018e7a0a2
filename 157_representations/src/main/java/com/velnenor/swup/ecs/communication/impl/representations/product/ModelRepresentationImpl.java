/*
 * Holds one model: its id, name, owning hardware variant id, aliases, a last-modified time and an
 * EOS flag. All are fixed at construction and returned by plain getters.
 */
package com.velnenor.swup.ecs.communication.impl.representations.product;

import com.velnenor.swup.ecs.communication.api.product.ECSModel;

import java.util.List;

public class ModelRepresentationImpl implements ECSModel {

    private final String aModelId;
    private final String aName;
    private final String aHardwareVariantId;
    private final List<String> aAliases;
    /**
     * The value is stored as a primitive, so getLastModified never returns null.
     */
    private final long aLastModified;
    private final boolean aEos;

    /**
     * Because pLastModified is a boxed Long assigned to a long field, passing null throws a
     * NullPointerException during construction.
     */
    public ModelRepresentationImpl(String pModelId, String pName, String pHardwareVariantId, List<String> pAliases, Long pLastModified,
            boolean pEos) {
        this.aModelId = pModelId;
        this.aName = pName;
        this.aHardwareVariantId = pHardwareVariantId;
        // The alias list is stored as the caller's own instance, so later changes the caller makes
        // to it show up through getAliases.
        this.aAliases = pAliases;
        this.aLastModified = pLastModified;
        this.aEos = pEos;
    }

    @Override
    public String getModelId() {
        return aModelId;
    }

    @Override
    public String getName() {
        return aName;
    }

    @Override
    public String getHardwareVariantId() {
        return aHardwareVariantId;
    }

    @Override
    public List<String> getAliases() {
        return aAliases;
    }

    @Override
    public long getLastModified() {
        return aLastModified;
    }

    @Override
    public boolean isEos() {
        return aEos;
    }

}
