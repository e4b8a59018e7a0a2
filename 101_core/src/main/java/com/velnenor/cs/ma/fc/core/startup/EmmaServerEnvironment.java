package com.velnenor.cs.ma.fc.core.startup;

/**
 * The {@link EmmaServerEnvironment} tells whether the server is available.
 */
public interface EmmaServerEnvironment {

    /**
     * Returns whether the server can currently be reached.
     */
    public boolean serverAvailable();

    /**
     * Returns the name of the server environment, or null when it is unknown.
     */
    public String getServerName();
}
