package com.velnenor.cs.generic.properties;

import java.util.Properties;

/**
 * Resolves ${key}-style references in property values against a set of properties.
 */
public interface PropertyResolver {

    /**
     * Resolves all properties in aProperties, by resolving all
     * values in aProperties using the keys/values found in aProperties
     *
     * @param aProperties
     *        properties
     * @return the resolved properties
     */
    Properties resolveAll(Properties aProperties);

    /**
     * Resolves the properties in aValue, using aProperties
     *
     * @param aValue
     *        value to resolve properties in
     * @param aProperties
     *        properties
     * @return updated aValue
     */
    String resolveProperty(String aValue, Properties aProperties);
}
