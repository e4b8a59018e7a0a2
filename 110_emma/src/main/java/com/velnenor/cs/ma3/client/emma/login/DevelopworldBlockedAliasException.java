/*
 * Checked exception holding just a message; throwing methods must declare it in throws clauses.
 */
package com.velnenor.cs.ma3.client.emma.login;

public class DevelopworldBlockedAliasException extends Exception {
    private static final long serialVersionUID = 1L;

    public DevelopworldBlockedAliasException(String message) {
        super(message);
    }
}
