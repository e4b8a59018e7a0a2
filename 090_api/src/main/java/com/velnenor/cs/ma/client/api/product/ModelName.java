/*
 * Wraps a non-empty string as an immutable name; toString, hashCode, equals and compareTo all
 * delegate to that string, so ordering is plain case-sensitive String order. The constructor
 * throws on invalid input, while createModelNameIfValid logs and returns null instead.
 */
package com.velnenor.cs.ma.client.api.product;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;

/**
 * A Model name represents a variant of a product
 */
public class ModelName implements Comparable<ModelName> {

    private final static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final String aName;

    public ModelName(String pName) {
        // isValid rejects only null and the empty string, so a name made of spaces passes.
        if (!ModelName.isValid(pName)) {
            throw new IllegalArgumentException("A Model name cannot be null or empty");
        }
        aName = pName;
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
    public boolean equals(Object pObj) {
        if (pObj instanceof ModelName) {
            ModelName vOther = (ModelName) pObj;
            return aName.equals(vOther.getValue());
        }

        return false;
    }

    @Override
    public int compareTo(ModelName pOtherModelName) {

        // Example: "Z1" sorts before "a1" because uppercase letters have lower char values.
        return getValue().compareTo(pOtherModelName.getValue());
    }

    public static boolean isValid(String pNameStr) {

        return !(pNameStr == null || pNameStr.isEmpty());
    }

    /**
     * Creates a ModelName-Object from a string value by checking if it is non null and not empty.
     */
    public static ModelName createModelNameIfValid(String pModelNameStr) {
        // Catches any Exception, here the constructor's IllegalArgumentException, so callers must
        // check the result for null.
        try {

            return new ModelName(pModelNameStr);
        } catch (Exception pEx) {
            aLogger.error("Model name is not valid", pEx);
            return null;
        }
    }
}
