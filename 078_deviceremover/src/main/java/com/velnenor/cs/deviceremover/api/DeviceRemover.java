package com.velnenor.cs.deviceremover.api;

/**
 * OSGi service interface that DeviceRemoverHelper looks up by this interface's class name.
 */
public interface DeviceRemover {

    /**
     * Outcome of a removal; NEED_RESTART means the change only completes after a restart.
     */
    enum Status {
        /**
         * Status is success meaning no restart is required
         */
        SUCCESS,
        /**
         * Status is need restart meaning a restart is needed to finish the action
         */
        NEED_RESTART,
        /**
         * Status is error meaning something went wrong
         */
        ERROR};

    /**
     * Informs if the device remover service is available to perform its task
     * @return  true if the service is available, false otherwise
     */
    boolean isAvailable();

    /**
     * Sets list containing matched device instances to be removed from the system
     * @param list List containing matched device instances to be removed from the system
     */
    void setDeviceMatchList(DeviceMatchList list);

    /**
     * Performs removal of devices given to the service through {@link #setDeviceMatchList(DeviceMatchList)}.
     */
    int removeDevices();

}
