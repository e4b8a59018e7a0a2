/*
 * Wraps a model name that is never null or empty. Equality, hashing and ordering all come from
 * that exact string.
 */
package com.velnenor.cs.ma.fc.domain.product;

/**
 * Name of the model.
 *
 */
public class ModelName implements Comparable<ModelName> {
    private final String aName;

    public ModelName(String name) {
        if(!isValid(name)) {
            throw new IllegalArgumentException("A Model name cannot be null or empty");
        }
        aName = name;
    }

    public String getValue() {
        return aName;
    }

    @Override
    public String toString() {
        return aName;
    }

    @Override
    public int hashCode() {
        return aName.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ModelName) {
            ModelName other = (ModelName)obj;
            return aName.equals(other.getValue());
        }
        return false;
    }

    @Override
    public int compareTo(ModelName o) {
        // Plain String ordering: case-sensitive and by UTF-16 code unit, so "Z" sorts before "a".
        return getValue().compareTo(o.getValue());
    }

    public static boolean isValid(String name) {
        if(name == null) {
            return false;
        }
        if(name.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Returns null instead of throwing for a null or empty name, so callers test the result
     * instead of catching.
     */
    public static ModelName createModelNameIfValid(String modelName) {
        try {
        	return new ModelName(modelName);
		} catch (Exception e) {
			return null;
		}
    }

}
