package com.velnenor.cs.network.server;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.network.URLConnectionProvider;
import com.velnenor.cs.network.internal.NetworkErrorCodes;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Stack;

/**
 * The pool of server connections that keeps the number of current connections down.
 * Each thread asking for a connection is pushed into a que.
 * 
 */
public class ServerConnectionQue {
    private static LoggerInterface aLogger = LoggingHandler.createLogger(); 
    
    private Stack<Thread> aUsedConnections = new Stack<Thread>();
    private int aMaxNumberOfConnections;

    private static ServerConnectionQue aServerConnectionQue;

    private URLConnectionProvider  aConnectionProvider = URLConnectionProvider.getInstance();

    
    /**
     * Private default constructor. 
     */
    private ServerConnectionQue() {
    }
    
    /**
     * Get the singleton instance
     * 
     * @return que  
     */
    public static synchronized ServerConnectionQue getInstance() {
        if (aServerConnectionQue == null) {
            aServerConnectionQue = new ServerConnectionQue();
        }
        return aServerConnectionQue;
    }

    /**
     * Get a connection to the url provided. If there are no available connections, this method call will be queued.
     * 
     * @param url
     *            the host 
     * @return a available server connection
     * @throws IOException
     *             if the connection can not be established
     */
    public synchronized URLConnection getServerConnection(URL url) throws IOException {
        if (url == null) {
            throw new IllegalArgumentException("url cannot be null"); //$NON-NLS-1$
        }
        
        // Loops rather than waiting once so that, after notifyAll wakes every waiter, each
        // rechecks the count. With a limit of 0 from setMaxNbrConnections, every caller waits here
        // indefinitely.
        while (aUsedConnections.size() >= aMaxNumberOfConnections) {
            aLogger.debug("There are " + aUsedConnections.size() //$NON-NLS-1$
                + " threads using server connection, waiting..."); //$NON-NLS-1$
            try {
                // An interrupt is logged and the loop keeps waiting; the thread's interrupt flag
                // is not restored.
                this.wait();
            } catch (InterruptedException e) {
                aLogger.warn(NetworkErrorCodes.EC_C2_000,
                    "ServerConnectionQue interrupted, " //$NON-NLS-1$
                        + "while waiting for available connections.", e); //$NON-NLS-1$
            }
        }
        
        aLogger.trace("Aquired connection for: " + Thread.currentThread().getName()); //$NON-NLS-1$

        // A slot is counted per call, so a thread calling twice holds two entries and must release
        // twice.
        aUsedConnections.push(Thread.currentThread());
        aLogger.trace("Nbr of server connections in use: " + aUsedConnections.size() //$NON-NLS-1$
            + "/" + aMaxNumberOfConnections); //$NON-NLS-1$

        // If opening throws, the slot stays taken; the caller still has to call
        // releaseServerConnection.
        return aConnectionProvider.openConnection(url);
    }

    /**
     * Release a server connection. Removes the current thread from the used connections pool and notifies waiting
     * threads.
     */
    public synchronized void releaseServerConnection() {
        aLogger.trace("Releasing connection for: " + Thread.currentThread().getName()); //$NON-NLS-1$

        // Removes only one entry for the current thread; a thread that never acquired leaves the
        // count unchanged.
        aUsedConnections.remove(Thread.currentThread());
        // Wakes all waiters because any one of them may take the freed slot.
        this.notifyAll();

        aLogger.trace("Nbr of server connections in use: " + aUsedConnections.size() //$NON-NLS-1$
            + "/" + aMaxNumberOfConnections); //$NON-NLS-1$
    }

    void setMaxNbrConnections(int nbrOfConnections) {
        aMaxNumberOfConnections = nbrOfConnections;
    }
}
