package com.velnenor.cs.ma3.client.emma.login;

/**
 * Interface for login handling.
 *
 * @see DeveloperWorldLoginHandler
 */
public interface LoginHandler {

    /**
     * Starts the login screen and show the UI if necessary.
     *
     * @param theNetworkAvailable
     *            was the network available prior to getting here
     * @return the login result which indicates if the user logged in successfully
     */
    LoginResult showLoginScreen(boolean theNetworkAvailable);

    /**
     * Displays a progress screen for the post login sequence and run the specified operation.
     *
     * @param operation
     *            the post login sequence to run
     * @return true if successful, false if the operation was aborted.
     */
    boolean doPostLogin(final PostLoginSequence operation);
}
