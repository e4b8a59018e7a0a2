/*
 * Checked exception that carries only a message, so callers must catch or declare it.
 */
package com.velnenor.cs.ma3.client.emma.login;

public class DeveloperworldUnknownAliasException extends Exception {
    private static final long serialVersionUID = 1L;

    public DeveloperworldUnknownAliasException(String message) {
        super(message);
    }
}
