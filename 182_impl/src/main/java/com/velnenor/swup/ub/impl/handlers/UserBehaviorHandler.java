package com.velnenor.swup.ub.impl.handlers;

/**
 * Encapsulates different handling of the User Behaviour
 */
public interface UserBehaviorHandler {

    /**
     * Start handling received User Behaviour events.
     */
    void start();

    /**
     * Stop handling received User Behaviour events.
     */
    void stop();

}
