/*
 * Base checked exception for login failures, carrying a message and optionally its underlying
 * cause.
 */
package com.velnenor.cs.ma.fc.core.login;

public class LoginException2 extends Exception {

    private static final long serialVersionUID = 1L;
    
    public LoginException2(String aMsg) {
        super(aMsg);
    }

    public LoginException2(String aMsg, Throwable aThr) {
        super(aMsg, aThr);
    }
}
