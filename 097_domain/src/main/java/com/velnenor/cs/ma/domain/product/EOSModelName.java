package com.velnenor.cs.ma.domain.product;

import com.velnenor.cs.ma.domain.device.ModelIdentifier;
import com.velnenor.cs.ma.domain.identifier.external.ExternalIdentifierNameConstants;

/**
 * ModelName for using with EOS
 */
public final class EOSModelName implements ModelIdentifier {

    /**
     * The type name is the external model name, "ModelName".
     */
    private final static String TYPE = ExternalIdentifierNameConstants.MODEL_NAME;

    private final String aModelName;

    /**
     * Create an instance of the EOS Model Name class from the given string.
     *
     * @param pModelName The model name to create from.
     *
     * @throws IllegalArgumentException If the given model is null.
     */
    public EOSModelName(String pModelName) throws IllegalArgumentException {

        // Only null is rejected. An empty or blank name is accepted.
        validInput(pModelName);
        aModelName = pModelName;

    }


    @Override
    public int hashCode() {
        final int vPrime = 31;
        int vResult = 1;
        // The null branch is unreachable after construction, but it keeps hashCode consistent with
        // equals.
        vResult = vPrime * vResult + (aModelName == null ? 0 : aModelName.hashCode());
        return vResult;
    }

    @Override
    public boolean equals(Object pObj) {
        if (this == pObj) {
            return true;
        }
        if (pObj == null) {
            return false;
        }
        // Uses an exact class check rather than instanceof. The class is final, so the two agree.
        if (getClass() != pObj.getClass()) {
            return false;
        }
        EOSModelName vOther = (EOSModelName) pObj;
        if (aModelName == null) {
            if (vOther.aModelName != null) {
                return false;
            }
        } else if (!aModelName.equals(vOther.aModelName)) {
            return false;
        }
        return true;
    }

    /**
     * Check if input is valid
     *
     * @param pModelName String representation to validate
     * @throws IllegalArgumentException If the model name is null
     */
    private void validInput(String pModelName) throws IllegalArgumentException {
        if (pModelName == null) {
            throw new IllegalArgumentException("model name cannot be null");
        }
    }

    @Override
    public String toString() {
        return getAsString();
    }

    @Override
    public String getTypeName() {
        return TYPE;
    }

    @Override
    public String getAsString() {
        return aModelName;
    }

    @Override
    public boolean isPrototype() {
        // Prototype membership is an exact, case-sensitive match on the model name.
        return PrototypeModelIdentifiers.PROTOTYPE_MODEL_NAMES.contains(aModelName);
    }


}
