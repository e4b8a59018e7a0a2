package com.velnenor.cs.ma3.serviceclient.core.device.session;

/**
 * This interface contains the constants defining the states in the
 * device session.
 *
 *
 */
public interface DeviceUnitStateConstants {
    /**
     * Numeric ids for the session states. The numbers have gaps, and StateId wraps all of them
     * except UNKNOWN and RESTART.
     */
    public static final int STATE_ID_UNKNOWN = -1;
    public static final int STATE_ID_PREPARE_DEVICE_SESSION = 3;
    public static final int STATE_ID_IDENTIFICATION_EXECUTION = 4;
    public static final int STATE_ID_SERVICE_EXECUTION = 9;
    public static final int STATE_ID_SHUTDOWN = 11;
    public static final int STATE_ID_RESTART = 14;
    public static final int STATE_ID_FINISHED = 15;
}
