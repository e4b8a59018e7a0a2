package com.sonyericsson.cs.ma.tess.api.device;

import com.velnenor.cs.ma.domain.service.ServiceException;

/**
 * An operation that makes the device restart, e.g. sending a file that the device applies by
 * restarting. The executing context runs it and then waits for the device to come back on a new
 * channel.
 */
public interface RestartOperation {

    /**
     * Performs the operation that makes the device restart.
     *
     * @throws ServiceException
     *             if the operation fails
     */
    void execute() throws ServiceException;
}
