package com.velnenor.cs.network.server;

import java.net.URL;

/**
 * Server connection manager. Listen to server connections and provide knowledge of the current status.
 * 
 */
public interface ServerConnectionManager {

    /**
     * Register for events
     * 
     * @param handler
     *            to listen for changes in connections
     */
    public void addStatusListener(ServerConnectionStatusListener handler);
    
    /**
     * Remove server connection status listener
     * 
     * @param handler
     *            connection status to remove
     */
    public void removeStatusListener(ServerConnectionStatusListener handler);
    
    /**
     * Check if a server ping tests work
     * 
     * @return true if online
     */
    public boolean serverAvailable();

    /**
     * Check if a server ping tests work
     * 
     * @param useCachedStatus
     *            uses the cached status unless it is undefined, otherwise makes an actual test
     * 
     * @return true if online
     */
    public boolean serverAvailable(boolean useCachedStatus);
    
    /**
     * Test the connection and take action if offline
     */
    public void heartbeat();
    
    /**
     * Get the server URL
     * 
     * @return server url
     */
    public URL getServerURL();
    
    /**
     * Get max allowed nbr of server connections
     * 
     * @return allowed connections
     */
    public int getMaxNbrOfConnections();
    
    /**
     * Clears saved connections status and force it perform a new check before it connects
     */
    public void setUndefined();

    /**
     * Get the connection
     * 
     * @return connection status
     */
    public ConnectionStatus getCurrentStatus();

    /**
     * Get the emma connection
     * 
     * @return the emma status
     */
    public ConnectionStatus getCurrentEmmaStatus();

    /**
     * Get the ess connection
     * 
     * @return the ess status
     */
    public ConnectionStatus getCurrentEssStatus();
    
    /**
     * @return the ESS environment name
     */
    public String getEssEnvironmentName();
    
    /**
     * Checks if ESS is active
     * 
     * @return true if acctive
     */
    public boolean isESSActive();
    
    /**
     * Checks if the client is connected to any network(does not check server connections)
     * @return True if the client is connected to a network
     */
    public boolean isConnected();
}
