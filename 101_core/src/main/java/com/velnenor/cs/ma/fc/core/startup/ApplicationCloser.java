package com.velnenor.cs.ma.fc.core.startup;

/**
 * {@link ApplicationCloser} is a class that encapsulates the responsibility to close the
 * application.
 * The implementer of this interface is responsible of defining how the application will close, and
 * for taking all possible actions to make the termination as smooth as possible.
 * No application closure will occur unless the {@code shutdownRequired} method is called.
 */
public interface ApplicationCloser {
    /**
     * Close the application.
     * This method is called when there is no possibility to recover from an error, for example
     * if the application has gotten into a state where it is not functional.
     *
     * @param pMessage String with information about why the shutdown is required.
     */
    void shutdownRequired(String pMessage);
}
