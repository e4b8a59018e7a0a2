package com.velnenor.cs.network.server;

/**
 * A event for status change
 * 
 */
public class ServerConnectionStatusEvent {

    private final ConnectionStatus aEmmaConnectionStatus;
    private final ConnectionStatus aEssConnectionStatus;

    /**
     * Create a new server connection status event with the emma and ess connection status
     * 
     * @param emma
     *            connection status for emma server
     * @param ess
     *            connection status for ess server
     */
    public ServerConnectionStatusEvent(ConnectionStatus emma, ConnectionStatus ess) {
        aEmmaConnectionStatus = emma;
        aEssConnectionStatus = ess;
    }

    /**
     * Checks if the status reports any server connection
     * 
     * @return
     *         has any server connections
     */
    public boolean hasServerConnection() {
        // Only the Emma status decides this; ESS is ignored, and Pending or Unstable count as not
        // connected.
        return aEmmaConnectionStatus.isOnline(false);
    }

    /**
     * Checks if the emma server is online
     * 
     * @return is emma online
     */
    public boolean isEmmaOnline() {
        return aEmmaConnectionStatus.isOnline(false);
    }

    /**
     * Checks if the ess server is online
     * 
     * @return is ess online
     */
    public boolean isESSOnline() {
        return aEssConnectionStatus.isOnline(false);
    }

    /**
     * Return the collective connection status
     * 
     * @return connection status
     */
    public ConnectionStatus getConnectionStatus() {
        // Same merging as ConnectionStatus.getConnectionStatus, for example Emma Online plus ESS
        // Offline gives Unstable.
        return ConnectionStatus.getConnectionStatus(aEmmaConnectionStatus, aEssConnectionStatus);
    }
    
}
