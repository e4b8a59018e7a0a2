package com.velnenor.cs.ma.fc.localdb;

import com.velnenor.cs.ma3.serviceclient.core.service.execute.DeviceUpdateContext;

/**
 * Converts a DeviceUpdateContext enum to an int and vice versa.
 *
 */
class DeviceUpdateContextConverter {
    private static final int AFTER_INT = 0;
    /**
     * Stored values: AFTER=0, BEFORE=1, TARGET=2. They are persisted in the DB, so their order
     * must not change.
     */
    private static final int BEFORE_INT = AFTER_INT + 1;
    private static final int TARGET_INT = BEFORE_INT + 1;

    /**
     * Converts a DeviceUpdateContext to an int representation.
     * Returns -1 on error.
     *
     * @param aContext
     *            - the DeviceUpdateContext to convert.
     * @return the int value.
     */
    static int toInt(DeviceUpdateContext aContext) {
        // A null context throws NullPointerException from the switch rather than returning -1.
        switch (aContext) {
        case BEFORE:
            return BEFORE_INT;
        case AFTER:
            return AFTER_INT;
        case TARGET:
            return TARGET_INT;
        default:
            return -1;
        }
    }

    /**
     * Converts an int to a DeviceUpdateContext.
     * Returns null on error.
     *
     * @param aValue
     *            - the value to convert (0=AFTER, 1=BEFORE, 2=TARGET)
     * @return the DeviceUpdateContext
     */
    static DeviceUpdateContext toDeviceUpdateContext(int aValue) {
        switch (aValue) {
        case AFTER_INT:
            return DeviceUpdateContext.AFTER;
        case BEFORE_INT:
            return DeviceUpdateContext.BEFORE;
        case TARGET_INT:
            return DeviceUpdateContext.TARGET;
        default:
            return null;
        }
    }

    /**
     * Hidden constructor.
     */
    private DeviceUpdateContextConverter() {
    }
}
