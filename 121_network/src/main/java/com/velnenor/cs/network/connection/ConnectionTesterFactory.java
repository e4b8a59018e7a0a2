package com.velnenor.cs.network.connection;

import com.velnenor.cs.network.NetworkPreferences;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;

/**
 * The factory to create the current implementation of {@link ConnectionTester}
 */
public final class ConnectionTesterFactory {

    private InternetConnectionTester aTester;

    private static ConnectionTesterFactory aFactory;

    private ConnectionTesterFactory() {
    }

    /**
     * Gets an instance of the factory
     * 
     * @return the factory, created on first use
     */
    public static synchronized ConnectionTesterFactory getInstance() {
        if (aFactory == null) {
            aFactory = new ConnectionTesterFactory();
        }

        return aFactory;
    }

    /**
     * Get the implementation of the connection tester, using the connect
     * timeout preference as the default timeout.
     * 
     * @return a concrete implementation of the ConnectionTester interface
     */
    public ConnectionTester getConnectionTester() {
        // The tester is created once with the timeout read at that moment; later changes to the
        // connect timeout preference are not picked up. This check is not synchronized, so
        // concurrent first calls may create two testers.
        if (aTester == null) {
            final IPreferencesService prefService = Platform.getPreferencesService();

            // Reads the raw Eclipse preference by qualifier and key, falling back to the key's
            // default of 35000 ms when unset.
            final int timeout =
                    prefService.getInt(NetworkPreferences.CONNECT_TIMEOUT.getQualifier(),
                                       NetworkPreferences.CONNECT_TIMEOUT.getKey(),
                                       NetworkPreferences.CONNECT_TIMEOUT.getDefault(),
                                       null);
            aTester = new InternetConnectionTester(timeout);
        }

        return aTester;
    }
}
