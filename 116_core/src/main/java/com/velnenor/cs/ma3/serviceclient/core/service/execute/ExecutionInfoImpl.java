package com.velnenor.cs.ma3.serviceclient.core.service.execute;

import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.fc.domain.service.ExecutionInfo;

import java.util.Optional;

/**
 * Immutable time value, message and service type describing one execution event.
 */
class ExecutionInfoImpl implements ExecutionInfo {

    private final long aTime;
    private final String aMessage;
    private final ServiceType aServiceType;

    ExecutionInfoImpl(long aTime, String aMessage, ServiceType aServiceType) {
        this.aTime = aTime;
        this.aMessage = aMessage;
        this.aServiceType = aServiceType;
    }

    public long getTime() {
        return aTime;
    }

    public String getMessage() {
        return aMessage;
    }

    @Override
    public Optional<ServiceType> getServiceType() {
        return Optional.ofNullable(aServiceType);
    }

    /**
     * The executor does not learn whether activation is needed, so this is unknown (empty).
     */
    @Override
    public Optional<Boolean> isActivationNeeded() {
        return Optional.empty();
    }

    /**
     * The executor does not learn whether activation was performed, so this is unknown (empty).
     */
    @Override
    public Optional<Boolean> activationWasPerformed() {
        return Optional.empty();
    }

    /**
     * The info is created once the execution has completed, so it is always final.
     */
    @Override
    public boolean isIntermediate() {
        return false;
    }
}
