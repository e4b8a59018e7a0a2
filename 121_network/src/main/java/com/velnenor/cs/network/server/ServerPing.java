package com.velnenor.cs.network.server;

/**
 * Interface for invoking things that test the server connection
 * 
 */
public interface ServerPing {
    
    /**
     * Ping the server to see if it responds to requests.
     * 
     * @return true if service was working.
     */
    boolean pingServer();
}
