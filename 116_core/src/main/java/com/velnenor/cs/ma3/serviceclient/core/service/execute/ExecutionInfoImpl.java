package com.velnenor.cs.ma3.serviceclient.core.service.execute;

import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.fc.domain.service.ExecutionInfo;

import java.util.Optional;

/**
 * Immutable time value, message, service type and the logic's result's activation flags describing one execution
 * event.
 */
class ExecutionInfoImpl implements ExecutionInfo {

    private final long aTime;
    private final String aMessage;
    private final ServiceType aServiceType;
    private final ServiceResult aServiceResult;

    ExecutionInfoImpl(long aTime, String aMessage, ServiceType aServiceType, ServiceResult aServiceResult) {
        this.aTime = aTime;
        this.aMessage = aMessage;
        this.aServiceType = aServiceType;
        this.aServiceResult = aServiceResult;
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
     * As the logic's result tells it, empty if it does not.
     */
    @Override
    public Optional<Boolean> isActivationNeeded() {
        return aServiceResult.isActivationNeeded();
    }

    /**
     * As the logic's result tells it, empty if it does not.
     */
    @Override
    public Optional<Boolean> activationWasPerformed() {
        return aServiceResult.wasActivationPerformed();
    }

    /**
     * The info is created once the execution has completed, so it is always final.
     */
    @Override
    public boolean isIntermediate() {
        return false;
    }
}
