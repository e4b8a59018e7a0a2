package com.velnenor.cs.ma3.client.emma.ui.user;

/**
 * Listener interface to use in order to get feedback on whether or not the
 * user data is valid.
 */
public interface UserDataValidationListener {
    
    /**
     * Invoked when the validity of the user data has changed.
     * 
     * @param valid {@code true} if the data is valid, otherwise {@code false}.
     */
    public void userDataValidityChange(boolean valid);
}
