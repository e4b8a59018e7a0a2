package com.velnenor.cs.device.io.dfu.servicelogic.api;

import com.velnenor.cs.device.io.dfu.servicelogic.impl.DFUServiceLogicUtilsImpl;

/**
 * Factory for retrieving DFU service logic utilities
 */
public class DFUServiceLogicUtilsFactory {

    /**
     * Only static access is intended, so no instances of the factory are created.
     */
    private DFUServiceLogicUtilsFactory() {
    }

    /**
     * Retrieve new DFU utility instance
     * @return Utility instance
     */
    public static DFUServiceLogicUtils getDFUSericeLogicUtility() {
        // Returns a new instance on every call, built with the default statistics utility.
        return new DFUServiceLogicUtilsImpl();
    }
}
