package com.velnenor.cs.device.io.fxtool.servicelogic.api;

import com.velnenor.cs.device.io.fxtool.servicelogic.impl.FxToolServiceLogicUtilsImpl;

/**
 * Factory for {@link FxToolServiceLogicUtils}.
 *
 */
public class FxToolServiceLogicUtilsFactory {

    /**
     * Private so the factory is used only through its static method and is never instantiated.
     */
    private FxToolServiceLogicUtilsFactory() {
        // Left empty
    }

    /**
     * Obtains {@link FxToolServiceLogicUtils}.
     * @return the created object.
     */
    public static FxToolServiceLogicUtils getFxToolServiceLogicUtility() {
        // Each call returns a fresh instance, so callers do not share state through this factory.
        return new FxToolServiceLogicUtilsImpl();
    }
}
