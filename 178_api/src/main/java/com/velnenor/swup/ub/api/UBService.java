package com.velnenor.swup.ub.api;

/**
 * Defines the UserBehavior service.
 */
public interface UBService {

    /**
     * Initialize the UserBehavior service.
     *
     * @param online
     *            true if the client is online, false if the service has to start from the
     *            stored remote configuration
     */
    void initializeService(boolean online);

    /**
     * Stops the UserBehavior service.
     */
    void stopService();
}
