package com.velnenor.cs.ma.fc.core.product;

import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.ma.client.api.exception.SaveProductStorageException;
import com.velnenor.cs.ma.client.core.EmmaException;

/**
 * Keeps the local product data in step with the backend.
 */
public interface ProductSynchronizer {
    /**
     * Synchronize the product data. For displaying progress in the UI.
     *
     * @param pMonitor a monitor for progress and abortion
     * @throws EmmaException
     */
    void synchronize(final ProgressMonitor pMonitor) throws EmmaException;

    /**
     * Synchronize the product data. Force a complete synchronization, ignoring updated date
     *
     * @param pMonitor a monitor for progress and abortion
     * @param pForceRefresh true to ignore updated date
     * @throws EmmaException
     */
    void synchronize(ProgressMonitor pMonitor, boolean pForceRefresh) throws EmmaException;

    /**
     * Synchronize the product data. For periodic synchronizations.
     *
     * Return value indicating:
     * <ul>
     *   <li>TRUE when there was updated models</li>
     *   <li>FALSE when there was no updated models</li>
     * </ul>
     *
     * @throws EmmaException
     * @throws SaveProductStorageException
     */
    boolean synchronizeProducts() throws EmmaException, SaveProductStorageException;

}
