package com.velnenor.cs.ma3.client.emma.login;

/**
 * Class that register developer network exception
 * in the case there are problems retrieving the AccessInfo.
 */

public class DeveloperworldNetworkException extends Exception {

    /**
     * Fixed serial version for this Exception subclass.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Thrown when the AccessInfo cannot be read; the handler then shows the network error.
     */
    public DeveloperworldNetworkException(String pMessage) {
        super(pMessage);
    }
}
