package com.velnenor.cs.ma.fc.core.adapter.equipment.session;

import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.ma.client.core.EmmaException;
import com.velnenor.cs.ma.domain.service.SalesItem;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.fc.domain.service.ServiceExecutor;
import com.velnenor.cs.ma.fc.domain.service.ServiceSynchronizationException;

/**
 * This class provides methods for identifying a device and preparing a service.
 */
interface IdAndServiceExecutor {
    /**
     * Identifies the device unit again.
     *
     * @param pProgressMonitor the monitor for progress communication
     * @throws EmmaException if the identification fails
     */
    void reIdentify(final ProgressMonitor pProgressMonitor) throws EmmaException;

    /**
     * Runs the identification from the start.
     *
     * @param pProgressMonitor the monitor for progress communication
     * @param pIsDWModeActive true if the DW mode is active
     * @throws EmmaException if the identification fails
     */
    void runIdentification(final ProgressMonitor pProgressMonitor, boolean pIsDWModeActive) throws EmmaException;

    /**
     * Initializes the Service's Executor and returns it.
     *
     * @param pService The given service to be executed
     * @param pSalesItem The SalesItem that represents the selected version
     * @param pDownloadPM the progress monitor for the download
     * @return the ready-to-start Executor
     * @throws ServiceSynchronizationException If service is not synchronized
     * @throws UserCanceledException If the monitor, given as a parameter, was cancelled.
     */
    ServiceExecutor prepareServiceExecution(final EssService pService, final SalesItem pSalesItem, ProgressMonitor pDownloadPM) throws ServiceSynchronizationException, UserCanceledException;

    /**
     * Terminates the execution.
     */
    void terminate();
}
