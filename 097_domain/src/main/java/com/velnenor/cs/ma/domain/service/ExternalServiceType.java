package com.velnenor.cs.ma.domain.service;

/**
 * An enum list of the external service type has been created, so that the customers know what kind of information they
 * want and what kind of transaction is done. This is the external enum which is exposed to external parties. When
 * adding new service types here, think carefully about it as it really define a service that is used to attract
 * customers. New service types might change (so be removed) but new ones should be added carefully.
 *
 */
public enum ExternalServiceType {
    /**
     * Maps each externally exposed name onto an internal ServiceType; several external names could
     * share one internal type.
     */
    Reinstall(ServiceType.UPDATE_CONTENT_REFRESH), Update(ServiceType.UPDATE);

    private final ServiceType aType;

    private ExternalServiceType(ServiceType pType) {
        aType = pType;
    }

    public ServiceType getType() {
        return aType;
    }

}
