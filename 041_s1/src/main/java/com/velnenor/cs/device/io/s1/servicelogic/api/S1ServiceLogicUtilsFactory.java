/*
 * Supplies S1 service logic utilities through static methods only, with one for general use and
 * one for MTK.
 */
package com.velnenor.cs.device.io.s1.servicelogic.api;

import com.velnenor.cs.device.io.s1.servicelogic.impl.S1MTKServiceLogicUtilsImpl;
import com.velnenor.cs.device.io.s1.servicelogic.impl.S1ServiceLogicUtilsImpl;

/**
 * Factory for the S1 service logic utilities.
 */
public class S1ServiceLogicUtilsFactory {

    private S1ServiceLogicUtilsFactory() {

    }

    /**
     * Each call returns a new instance rather than a shared one.
     */
    public static S1ServiceLogicUtils getS1SericeLogicUtility() {
        return new S1ServiceLogicUtilsImpl();
    }
    
    public static S1MTKServiceLogicUtils getS1SericeLogicUtilityForMTK() {
        return new S1MTKServiceLogicUtilsImpl();
    }

}
