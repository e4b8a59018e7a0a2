package com.velnenor.cs.driverinstaller.api;

import java.util.List;

/**
 * A service that tries to install/uninstall drivers on the operating system.
 */
public interface DriverInstaller
{
    /**
     * Defines the status of the driver installer.
     */
    public enum Status
    {
        /** Status when a driver is successfully installed. */
        SUCCESS,
        /** Status when a driver is installed, but a reboot is required for a correct functionality. */
        NEED_RESTART,
        /** Status when driver is not installed, or uninstalled. */
        ERROR
    }

    /**
     * Checks if the driver installer is available.
     *
     * @return True if the driver installer is available.
     */
    boolean isAvailable();

    /**
     * Installs the default drivers.
     *
     * @return List of status See {@link Status} for details.
     */
    List<Status> installDefaultDrivers();

    /**
     * Uninstalls the default drivers.
     *
     * @return List of status. See {@link Status} for details.
     */
    List<Status> uninstallDefaultDrivers();
}
