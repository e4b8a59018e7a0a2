package com.velnenor.cs.ma.fc.core.service;

/**
 * Either field may be set to match by product model or by service name.
 */
public class ServiceSearchCriteria {

    private final String aModel;
    private final String aServiceName;

    public ServiceSearchCriteria(final String pModel, final String pServiceName) {
        this.aModel = pModel;
        this.aServiceName = pServiceName;
    }

    /**
     * Get model name when search for service is targeted against a product
     *
     * @return model name
     */
    public String getModel() {
        return aModel;
    }

    /**
     * Get service name when searching for a service by name
     *
     * @return service name
     */
    public String getServiceName() {
        return aServiceName;
    }
}
