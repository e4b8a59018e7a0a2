package com.velnenor.swup.ub.ga.api;

import com.velnenor.cs.ma.client.eventservice.api.events.ub.UserBehaviorInfo;
import com.velnenor.swup.ub.ga.api.exceptions.GAException;

import java.util.List;

/**
 * Google Analytics service interface.<br>
 * <p>
 * Used for sending information to the Google Analytics web service.<br>
 * <p>
 * <h2>{@link GAService#configure}</h2>
 * <p>
 * Supports service configuration during runtime.
 * Not all values will be configurable during runtime.
 * 
 * @see <a href="https://developers.google.com/analytics/devguides/collection/protocol/v1/reference">Google Analytics Protocol Reference</a>
 */
public interface GAService {

    /**
     * Used for sending based on
     * {@link <a href="https://developers.google.com/analytics/devguides/collection/protocol/v1/reference#pageview">PageView</a>}.
     * 
     * @param userUDBInfo
     *            a {@link UserBehaviorInfo} object. Constraint: the {@link UserBehaviorInfo} must contain a GAProperty.
     * @return boolean - true if successful
     * 
     * @throws GAException
     *             if failed to retrieve data needed from the GA Event Service ({@link UserBehaviorInfo}) or in the underlying layers
     */
    boolean sendAnalytics(UserBehaviorInfo userUDBInfo) throws GAException;

    /**
     * Used for sending based on
     * {@link <a href="https://developers.google.com/analytics/devguides/collection/protocol/v1/devguide#batch">Batch</a>}.
     * 
     * @param userUDBInfo
     *            a {@link List<UserBehaviorInfo>} object. Constraint: the {@link UserBehaviorInfo} objects must contain a GAProperty.
     * @return boolean - true if successful
     * 
     * @throws GAException
     *             if failed to retrieve data needed from the GA Event Service ({@link UserBehaviorInfo}) or in the underlying layers
     */
    boolean sendAnalytics(List<UserBehaviorInfo> userUDBInfo) throws GAException;

    /**
     * Used for configuration.
     * 
     * @param trackingID
     *            Google Analytics trackingID of the targeted tracking.
     * @param APIVersion
     *            the API version to be used
     * 
     */
    void configure(String trackingID, int APIVersion);

    /**
     * This method frees any resources being held by the implementation class.
     */
    void shutdown();
}
