package com.velnenor.cs.ma3.client.emma.login;

/**
 * Class that register developer world alias exceptions.
 */

public class DeveloperworldUnknownOrBlockedAliasException extends Exception {

    /**
     * Fixed serial version for this Exception subclass.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Thrown when the user lacks the developer world access area.
     */
    public DeveloperworldUnknownOrBlockedAliasException(String pMessage) {
        super(pMessage);
    }
}
