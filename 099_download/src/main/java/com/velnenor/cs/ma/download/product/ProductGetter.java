package com.velnenor.cs.ma.download.product;

import com.sonyericsson.cs.ma3.common.data.serviceclient.DataProductSynch;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.ma3.client.servercomm.Ma3ServerException;
import com.velnenor.cs.ma3.serviceclient.core.communication.call.ServerCall_ServiceClient;

/**
 * Product getter for download
 */
public interface ProductGetter {

    /**
     * Get ProductSynch data from Service Client
     * 
     * @return Array of DataProductSynch
     * @throws Ma3ServerException
     *             in case of communication error
     * @throws ProductSynchException
     *             if a scm error occurs
     */
    public abstract DataProductSynch[] getProductSynchResults() throws Ma3ServerException, ProductSynchException;

    /**
     * Handle calls to get products or icons
     * 
     * @param pCalls
     *            calls to get products or icons
     * @param pProgressMonitor
     *            to log progress
     * @throws Ma3ServerException
     *             if server error occurs
     * @throws UserCanceledException
     *             if user cancels
     */
    public abstract void handleCalls(ServerCall_ServiceClient[] pCalls, ProgressMonitor pProgressMonitor) throws Ma3ServerException, UserCanceledException;

}
