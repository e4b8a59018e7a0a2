package com.velnenor.cs.network.server;

/**
 * The connection status
 * 
 */
public enum ConnectionStatus {
    /**
     * Online connections status
     */
    Online,
    /**
     * Offline connection status
     */
    Offline,
    /**
     * Not yet established connection.
     */
    Pending,
    /**
     * Unstable connection status
     */
    Unstable,
    /**
     * Undefined connection status
     */
    Undefined;
    
    /**
     * Checks that the boolean value represents the enum value.
     * 
     * @param online
     *            - true or false
     * @return true if match
     */
    public boolean isMatch(boolean online){
        // Every state other than Online matches false, so Pending, Unstable and Undefined all
        // count as offline here.
        switch (this) {
        case Online:
            return online;
        default:
            if (online) {
                return false;
            }
            return true;
        }
    }

    /**
     * Get the connection status from several connection states
     * 
     * @param aConnectionStatus
     *            variable numbers of connection status
     * @return summed up connection status
     */
    public static ConnectionStatus getConnectionStatus(ConnectionStatus... aConnectionStatus) {
        // Pending wins over everything else: one Pending among any mix of Online and Offline still
        // yields Pending.
        if (isAnyPending(aConnectionStatus)) {
            return Pending;
        }
        
        // Only Offline with nothing online-like gives Offline; isAnyOnline trusts Pending and
        // Unstable, so Offline plus Unstable yields Unstable, not Offline.
        if (isAnyOffline(aConnectionStatus) && !isAnyOnline(aConnectionStatus)) {
            return Offline;
        }
        
        // A mix such as Online plus Offline, or Unstable plus Offline, is reported as Unstable.
        if (isAnyOffline(aConnectionStatus) && isAnyOnline(aConnectionStatus)) {
            return Unstable;
        }
        
        // Assume that we are online if no status is pending or offline,
        // this includes the case where only undefined statuses are available
        return Online;
    }
    
    /**
     * Check if connection status clearly is offline
     * 
     * @return true if Offline
     */
    public boolean isOffline() {
        // Only Offline is clearly offline; Undefined and Pending return false, so an unknown state
        // is never treated as offline.
        switch (this) {
        case Online:
            return false;
        case Pending:
            return false;
        case Unstable:
            return false;
        case Offline:
            return true;
        case Undefined:
            return false;
            
        }
        // Unreachable for the five constants; needed so the method compiles after the switch.
        return false;
        
    }

    /**
     * Check if connection status clearly is online
     * 
     * @param trustNonOfflineAsOnline
     *            if states: Pending and Unstable are to be trusted
     * @return true if Online
     */
    public boolean isOnline(boolean trustNonOfflineAsOnline) {
        // Undefined is never online even when non-offline states are trusted; only Pending and
        // Unstable depend on the flag.
        switch (this) {
        case Online:
            return true;
        case Offline:
            return false;
        case Pending:
            return trustNonOfflineAsOnline;
        case Unstable:
            return trustNonOfflineAsOnline;
        case Undefined:
            return false;
            
        }
        
        return false;
    }
    
    
    /**
     * Check if any of the connection status is Offline
     * 
     * @param aConnectionStatus
     *            to check
     * @return true if one or more is offline
     */
    private static boolean isAnyOffline(ConnectionStatus... aConnectionStatus) {
        for (ConnectionStatus recivedStatus : aConnectionStatus) {
            if (recivedStatus.isOffline()) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Check if any of the connection status is Online
     * 
     * @param aConnectionStatus
     *            aConnectionStatus
     * @return true if one or more status is online
     */
    private static boolean isAnyOnline(ConnectionStatus... aConnectionStatus) {
        for (ConnectionStatus recivedStatus : aConnectionStatus) {
            // Passes true so Pending and Unstable count as online when deciding between Offline
            // and Unstable.
            if (recivedStatus.isOnline(true)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks it any of the connections is pending
     * 
     * @param aConnectionStatuses
     *            to check
     * @return
     *         true if one or more status is pending
     */
    private static boolean isAnyPending(ConnectionStatus... aConnectionStatuses) {
        // An empty argument list yields false here, and getConnectionStatus then falls through to
        // Online.
        for (ConnectionStatus status : aConnectionStatuses) {
            if (status.equals(Pending)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if all statuses are online
     * 
     * @param aConnectionStatuses
     *            statuses
     * @return true if all of the provided are online
     */
    public static boolean isAllOnline(ConnectionStatus... aConnectionStatuses) {
        for (ConnectionStatus connectionStatus : aConnectionStatuses) {
            // Strict check: Pending, Unstable and Undefined all fail, so only all-Online passes;
            // an empty list returns true.
            if (!connectionStatus.isOnline(false)) {
                return false;
            }
        }

        return true;
    }

}
