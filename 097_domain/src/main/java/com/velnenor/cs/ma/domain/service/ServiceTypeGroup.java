package com.velnenor.cs.ma.domain.service;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Groups of service types that are offered together when a product is updated: the repair services that reinstall
 * the software (content refresh and content erase) and the plain software update.
 *
 */
public enum ServiceTypeGroup {
    Reinstall(ServiceType.UPDATE_CONTENT_REFRESH, ServiceType.UPDATE_CONTENT_ERASE), Update(ServiceType.UPDATE);

    private final List<ServiceType> aTypes;

    private ServiceTypeGroup(ServiceType... pTypes) {
        aTypes = Collections.unmodifiableList(Arrays.asList(pTypes));
    }

    /**
     * The service types of this group.
     *
     * @return an unmodifiable list of the types
     */
    public List<ServiceType> getTypes() {
        return aTypes;
    }

}
