package com.velnenor.cs.device.io.generic.servicelogic;

/**
 * Factory that creates {@link GenericServiceLogic} objects. Implementations are registered as OSGi
 * services by {@link ServiceLogicUtility#addServiceLogic}.
 */
public interface GenericServiceLogicFactory {

    /**
     * Get a new instance of the responsible service logic.
     *
     * @return a new instance.
     */
    GenericServiceLogic getNewInstance();

}
