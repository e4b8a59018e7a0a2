package com.velnenor.cs.network.server;

import org.eclipse.core.runtime.Platform;

/**
 * Get instances of connection managers
 * 
 */
public class ServerConnectionManagerFactory {

    private static ServerConnectionManagerFactory aFactory;

    /**
     * Private default constructor
     */
    private ServerConnectionManagerFactory() {
    }

    /**
     * Get the factory
     * 
     * @return factory
     */
    public static synchronized ServerConnectionManagerFactory getInstance() {
        if (aFactory == null) {
            aFactory = new ServerConnectionManagerFactory();
        }

        return aFactory;
    }

    private ServerConnectionManager aServerTester;

    /**
     * Configure the server connection manager.
     * 
     * @param pinger
     *            is a ping client used to check if the server is alive
     */
    public void configure(ServerPing pinger) {
        // Each call replaces the manager, and every new one registers another event listener.
        aServerTester = new MAServerManager(pinger, Platform.getPreferencesService(),
            ServerConnectionQue.getInstance());
    }

    /**
     * Get the manager
     * 
     * @return the manager
     */
    public ServerConnectionManager getServerConnectionManager() {
        if (aServerTester == null) {
            // configure must be called before any caller obtains the manager.
            throw new IllegalStateException("The Server connection manager has not been configured"); //$NON-NLS-1$
        }
        return aServerTester;
    }

}
