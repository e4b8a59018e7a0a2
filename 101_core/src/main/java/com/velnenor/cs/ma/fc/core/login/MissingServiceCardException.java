package com.velnenor.cs.ma.fc.core.login;

/**
 * Exception which is thrown if the Service Card is missing at login.
 *
 */
public class MissingServiceCardException extends LoginException2 {

    private static final long serialVersionUID = 1L;

    /**
     * Offers only a message constructor, so no cause can be attached.
     */
    public MissingServiceCardException(String aMsg) {
        super(aMsg);
    }
}
