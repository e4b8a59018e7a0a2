package com.velnenor.cs.device.io.generic.servicelogic;

import com.velnenor.cs.ma.domain.service.ServiceResult;

/**
 * The business logic of one service (for example a software update) for one hardware platform.
 * Service logic bundles register a {@link GenericServiceLogicFactory} per platform and service
 * type through {@link ServiceLogicUtility}; the core looks it up and calls {@link #execute} once
 * per service execution.
 */
public interface GenericServiceLogic {

    /**
     * Executes the service.
     *
     * @param pContext
     *            the execution context: channel to the device, identification result, logging,
     *            user input and progress
     * @param pConfig
     *            the service configuration: the files and settings of the service being executed
     * @return the result of the execution
     */
    ServiceResult execute(ExecutingContext pContext, ExecutingServiceConfig pConfig);
}
