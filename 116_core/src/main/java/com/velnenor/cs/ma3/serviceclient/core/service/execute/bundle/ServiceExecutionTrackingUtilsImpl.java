package com.velnenor.cs.ma3.serviceclient.core.service.execute.bundle;

import com.velnenor.cs.device.io.generic.servicelogic.ServiceExecutionLogsContainer;
import com.velnenor.cs.device.io.generic.servicelogic.ServiceExecutionTrackingUtils;

import java.util.Optional;

/**
 * Implementation of ServiceExecutionTrackingUtils
 * that contains the product IDs before and after being sent to the server.
 */
public class ServiceExecutionTrackingUtilsImpl implements ServiceExecutionTrackingUtils {

    /**
     * Original product ID.
     */
    private String aOriginalProductID;

    /**
     * Updated product ID.
     */
    private String aUpdatedProductID;

    /**
     * If any product ID has been set.
     */
    private boolean aProductIDTrackingUsed = false;

    /**
     * The execution logs container.
     */
    private final ServiceExecutionLogsContainer aServiceExecutionLogsContainer;

    /**
     *
     * @param aExecutionLogsContainer the execution logs container, may be null.
     */
    public ServiceExecutionTrackingUtilsImpl(ServiceExecutionLogsContainer aExecutionLogsContainer) {
        this.aServiceExecutionLogsContainer = aExecutionLogsContainer;
    }

    /**
     * Returns empty until an ID has been set, or if null was set.
     */
    @Override
    public Optional<String> getOriginalProductID() {
        return Optional.ofNullable(aOriginalProductID);
    }

    /**
     * Sets the original product ID.
     * @param aId The product ID that will be set.
     */
    public void setOriginalProductID(String aId) {
        aOriginalProductID = aId;
        // The flag is set even when aId is null, so isProductIDPopulated means a setter was
        // called, not that an ID is present.
        aProductIDTrackingUsed = true;
    }

    @Override
    public Optional<String> getUpdatedProductID() {
        return Optional.ofNullable(aUpdatedProductID);
    }

    /**
     * Sets the updated product ID.
     * @param aId the product ID to set.
     */
    public void setUpdatedProductID(String aId) {
        aUpdatedProductID = aId;
        aProductIDTrackingUsed = true;
    }

    @Override
    public boolean isProductIDPopulated() {
        // Stays true once set, because no method clears it.
        return aProductIDTrackingUsed;
    }

    @Override
    public Optional<ServiceExecutionLogsContainer> getServiceExecutionLogsContainer() {
        // The container may be null at construction, so this wraps it in an Optional.
        return Optional.ofNullable(this.aServiceExecutionLogsContainer);
    }

}
