package com.velnenor.cs.device.io.generic.servicelogic;

import java.util.Optional;

/**
 * This interface provides tracking utilities for a service execution.
 */
public interface ServiceExecutionTrackingUtils {

    /**
     * Returns the current tracked OriginalProductID if it has been populated, otherwise returns an empty Optional.
     *
     * @return the tracked OriginalProductID or an empty Optional
     */
    Optional<String> getOriginalProductID();

    /**
     * Returns the current tracked UpdatedProductID if it has been populated, otherwise returns an empty Optional.
     *
     * @return the tracked UpdatedProductID or an empty Optional
     */
    Optional<String> getUpdatedProductID();

    /**
     * Sets the pre-service OriginalProductID for tracking.
     *
     * @param productID Service file Product ID
     */
    void setOriginalProductID(String productID);

    /**
     * Sets the post-service UpdatedProductID for tracking.
     *
     * @param productID Service file Product ID
     */
    void setUpdatedProductID(String productID);

    /**
     * Checks if the product ID has been tracked before.
     *
     * @return True if the trackedProductID field has been set, otherwise false.
     */
    boolean isProductIDPopulated();

    /**
     * Returns a {@link ServiceExecutionLogsContainer} which holds the service execution log relevant data.
     *
     * @return a Optional {@link ServiceExecutionLogsContainer}
     */
    Optional<ServiceExecutionLogsContainer> getServiceExecutionLogsContainer();
}
