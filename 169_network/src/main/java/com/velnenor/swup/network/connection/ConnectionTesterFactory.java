/*
 * Lazily creates one factory and one cached InternetConnectionTester, whose default timeout is the
 * connect timeout read from the Eclipse preferences service.
 */
package com.velnenor.swup.network.connection;

import com.velnenor.swup.network.NetworkPreferences;

import org.eclipse.core.runtime.Platform;

public final class ConnectionTesterFactory {
    private static ConnectionTesterFactory aFactory;

    private InternetConnectionTester aTester;

    private ConnectionTesterFactory() {
    }

    /**
     * @return a single factory for connection testers
     */
    public static synchronized ConnectionTesterFactory getInstance() {
        if (aFactory == null) {
            aFactory = new ConnectionTesterFactory();
        }
        return aFactory;
    }

    /**
     * @return a connection tester, all calls to this method will return the same object.
     */
    public ConnectionTester getConnectionTester() {
        if (aTester == null) {
            // Uses the key's qualifier and name, falling back to its default of 45 000 ms; null
            // contexts means the default lookup order. The value is read once, so later preference
            // changes do not reach the cached tester.
            int connectTimeout = Platform.getPreferencesService()
                    .getInt(NetworkPreferences.CONNECT_TIMEOUT.getQualifier(),
                            NetworkPreferences.CONNECT_TIMEOUT.getKey(),
                            NetworkPreferences.CONNECT_TIMEOUT.getDefault(),
                            null);
            aTester = new InternetConnectionTester(connectTimeout);
        }

        return aTester;
    }
}
