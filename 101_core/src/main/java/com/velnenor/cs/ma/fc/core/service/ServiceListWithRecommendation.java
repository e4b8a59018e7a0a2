package com.velnenor.cs.ma.fc.core.service;

import com.velnenor.cs.ma.fc.domain.service.EssService;

import java.util.List;

/**
 *
 * ServiceListWithRecommendation holds information about current services available to be updated and recommendation if to update
 *
 */
public class ServiceListWithRecommendation {

    private final List<EssService> aServices;
    private final UpdateRecommendation aRecommendation;

    /**
     * Instantiates a new service list.
     *
     * @param pServices the services
     * @param pRecommendation the recommendation
     */
    public ServiceListWithRecommendation(List<EssService> pServices, UpdateRecommendation pRecommendation) {
        // The list is stored without a copy, so later changes to it show up here.
        this.aServices = pServices;
        this.aRecommendation = pRecommendation;
    }

    /**
     * Gets the services.
     *
     * @return the services
     */
    public List<EssService> getServices() {
        return aServices;
    }

    /**
     * Gets the update recommendation.
     *
     * @return the recommendation to update or not
     */
    public UpdateRecommendation getUpdateRecommendation() {
        return aRecommendation;
    }
}
