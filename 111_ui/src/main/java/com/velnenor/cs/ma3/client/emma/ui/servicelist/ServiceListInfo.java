package com.velnenor.cs.ma3.client.emma.ui.servicelist;

import com.velnenor.cs.ma.fc.domain.service.EssService;

import java.util.Date;

/**
 * A container including the es service and the synchronize date.
 *
 */
public class ServiceListInfo {

    private final EssService aService;

    /**
     * Not final: the executing flag can change after construction, unlike the service and date.
     */
    private boolean aIsCurrentlyExecuting = false;

    private final Date aSynchedDate;

    /**
     * Constructs a container with service and synch date.
     *
     * @param pService The service.
     * @param pSynchedDate The date the service was synched.
     */
    public ServiceListInfo(EssService pService, Date pSynchedDate) {
        // The synch date may be null; only the service is required.
        aSynchedDate = pSynchedDate;
        if (pService == null) {
            // A null service is rejected so getService never returns null.
            throw new IllegalArgumentException("Not null");
        }
        aService = pService;
    }

    /**
     * Returns true if the service is currently executing.
     *
     * @return True if the service is currently executing, false otherwise.
     */
    public boolean isCurrentlyExecuting() {
        return aIsCurrentlyExecuting;
    }

    /**
     * Set to true if the service is currently executing.
     *
     * @param pIsCurrentlyExecuting True if the service is currently executing.
     */
    public void setIsCurrentlyExecuting(boolean pIsCurrentlyExecuting) {
        aIsCurrentlyExecuting = pIsCurrentlyExecuting;
    }

    /**
     * Get the service.
     *
     * @return The service.
     */
    public EssService getService() {
        return aService;
    }

    /**
     * The date the service was synched.
     *
     * @return The date the service was synched.
     */
    public Date getSynchronizationDate() {
        return aSynchedDate;
    }

}
