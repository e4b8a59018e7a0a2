package com.velnenor.cs.ma.fc.domain.service.config;

/**
 * Common interface for all service configuration attributes.
 * 
 */
public interface ServiceConfigurationAttribute {

    /**
     * Returns the attribute name.
     * 
     * @return the name of the attribute
     */
    String getAttributeName();
}
