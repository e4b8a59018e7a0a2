package com.velnenor.swup.ub.api;

import com.velnenor.swup.network.httpclient.api.CommunicationClient;

/**
 * Defines the UserBehavior service.
 */
public interface UBService {

    /**
     * Initialize the UserBehavior service.
     *
     * @param communicationClient
     *            the communication client to use in the service
     */
    void initializeService(CommunicationClient communicationClient);

    /**
     * Stops the UserBehavior service.
     */
    void stopService();
}
