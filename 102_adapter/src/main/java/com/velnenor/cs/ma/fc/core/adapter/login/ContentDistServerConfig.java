package com.velnenor.cs.ma.fc.core.adapter.login;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ess.server.api.AuthenticationException;
import com.velnenor.cs.ess.server.api.EmmaServer;
import com.velnenor.cs.ma3.serviceclient.core.login.LoginException;
import com.velnenor.cs.osgi.preferences.PreferenceKey;
import com.velnenor.cs.osgi.util.OSGiServiceLookUp;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;

import java.io.IOException;

/**
 * Configuration class to connect and disconnect to the Emma Evolvement
 * server.
 */
class ContentDistServerConfig {
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    
    private static final String PREF_SCOPE_PATH = "content.dist.server";

    /**
     * Set to false in the constructor and never read or changed by the code shown.
     */
    private boolean aUnreachable;

    /**
     * Defaults of loopback and 4321 apply when the scope holds no stored value.
     */
    public static final PreferenceKey<String> HOST_KEY = new PreferenceKey<String>(PREF_SCOPE_PATH,
            "host", "127.0.0.1", PreferenceKey.ScopeType.DEFAULT);

    public static final PreferenceKey<Integer> PORT_KEY = new PreferenceKey<Integer>(PREF_SCOPE_PATH, "port",
            4321, PreferenceKey.ScopeType.DEFAULT);

    private final String aServer;
    private final int aPort;
    private final OSGiServiceLookUp aLookUpUtil;

    /**
     * Creates a ContentDistServerConfig with specified server and port.
     * @param server
     * @param port
     */
    public ContentDistServerConfig(final String server, final int port) {
        super();
        this.aServer = server;
        this.aPort = port;
        this.aLookUpUtil = new OSGiServiceLookUpUtil(ContentDistServerConfig.class);
        this.aUnreachable = false;
    }
 
    /**
     * Returns true if the Emma Evolvement component is enabled, else false.
     * @return false if disabled
     */
    public boolean isEnabled() {
        // Enabled means only that the EmmaServer service is currently registered; the lookup runs
        // again on every call, so the answer can change.
        return !(lookUpServer() == null);
    }

    /**
     * Configures the Emma Evolvement server with the stored host and port and logs in.
     * @param username
     * @param password
     * @throws LoginException 
     * @throws IOException 
     */
    public void login(String username, String password) throws LoginException, IOException {
        // No null check here, unlike logout: if the service is absent, the configure call fails.
        // Callers can check isEnabled first.
        EmmaServer eveServer = lookUpServer();
        // Configure comes before login, so the session always targets the host and port given to
        // this instance, not whatever the shared service held before.
        eveServer.configure(aServer, aPort);
        String logMsg = aServer + ":" + aPort;
        try {
            eveServer.login(username, password);
            logMsg = "Successfully logged in to Emma Evolvement Environment (EVE) on " + logMsg;        
        } catch (AuthenticationException e) {
            logMsg = "Failed to log in to Emma Evolvement environment (EVE) on " + logMsg + " :" + e.getMessage();
            // The cause is kept so callers see the original authentication failure; an IOException
            // from login passes through unwrapped.
            throw new LoginException("Failed to login to Emma Evolvement: " + e.getMessage(), e);
        } finally {
            // Runs on success and on failure alike, so each login attempt logs exactly one line;
            // the catch rewrites the message before this runs.
            aLogger.info(logMsg);
        }
    }
 
    public void logout() {
        EmmaServer eveService = lookUpServer();
        if (eveService != null) {
            eveService.logout();
        } else {
            aLogger.info("Ignoring logout attempt from Emma Evolvement since the environment is disabled.");
        }
    }

    /**
     * Returns the EmmaServer service, if available, else null.
     * @return emmaServer
     */
    EmmaServer lookUpServer() {
        return aLookUpUtil.getService(EmmaServer.class);
    }
}
