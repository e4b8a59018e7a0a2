package com.sonyericsson.cs.ma.tess.engine.injector;

/**
 * Key of a value to inject into a service: the type and the name of the field that receives it.
 * Two keys are equal when both the type and the name are equal.
 */
public final class TypeNameKey {

    private final Class<?> aType;
    private final String aName;

    /**
     * Creates a key.
     *
     * @param pType
     *            the type of the value, non-null
     * @param pName
     *            the name of the value, non-null
     */
    public TypeNameKey(Class<?> pType, String pName) {
        aType = pType;
        aName = pName;
    }

    @Override
    public int hashCode() {
        return 31 * aType.hashCode() + aName.hashCode();
    }

    @Override
    public boolean equals(Object pObj) {
        if (this == pObj) {
            return true;
        }
        if (!(pObj instanceof TypeNameKey)) {
            return false;
        }
        TypeNameKey vOther = (TypeNameKey) pObj;
        return aType.equals(vOther.aType) && aName.equals(vOther.aName);
    }

    @Override
    public String toString() {
        return aType.getName() + " " + aName;
    }
}
