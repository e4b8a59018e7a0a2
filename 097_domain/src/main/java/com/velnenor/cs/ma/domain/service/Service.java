package com.velnenor.cs.ma.domain.service;

import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Represents a service retrieved from the backend
 */
public interface Service {
    /**
     * If the service has a specific identity from backend (EveId)
     * we expect that value here, otherwise the relevant id should be included in url.
     *
     * @return The id, may be null.
     */
    ServiceId getId();

    /**
     * Name of service.
     *
     * @return the name
     */
    String getName();

    /**
     * Description of service.
     *
     * @return the description
     */
    String getDescription();

    /**
     * The service type, for instance 'software update'.
     *
     * @return the service type
     */
    ServiceType getType();

    /**
     * Supported device models of this service.
     *
     * @return the supported models
     */
    List<String> getModels();

    /**
     * An unmodifiable list of the sales items connected to this service.
     *
     * @return the sales items
     */
    List<SalesItem> getSalesItems();

    /**
     * If this service is for test purpose only (ie not for production).
     *
     * @return true if test only
     */
    boolean isTestOnly();

    /**
     * If the service data is stale.
     *
     * @return true if in other state
     */
    boolean isOtherState();

    /**
     * The service domain, ie the place in backend where this service specification is located.
     *
     * @return the domain
     */
    String getDomain();

    /**
     * Service last modified date, may be null.
     *
     * @return the modified date
     */
    Date getModifiedDate();

    /**
     * For update services, the resulting software revision. Only null allowed if not update service.
     *
     * @return the software revision
     */
    String getSoftwareRevision();

    /**
     * For services with software version, what category of software it is.
     *
     * @return the software category, "NORMAL" by default
     */
    default String getSoftwareCategory() { return "NORMAL"; }

    /**
     * For services with software version, if it is for field or internal purpose.
     *
     * @return true if the category is normal, true by default
     */
    default boolean isCategoryNormal() { return true; }

    /**
     * What requirements this service has.
     *
     * @return the requirements
     */
    Set<ServiceRequirement> getRequirements();
    
    /**
     * Whether this is a legacy service.
     * @return true if legacy service
     */
    boolean isLegacyService();
}
