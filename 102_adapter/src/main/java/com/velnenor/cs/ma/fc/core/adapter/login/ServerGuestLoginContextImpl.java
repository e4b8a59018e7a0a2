/*
 * Logs in as a guest. It first asks the server whether the local user is internal and, if so,
 * takes the alias the server returns, then performs an alias login through the inherited login
 * service. isGuestLoginAvailable and loginGuest share the cached alias field, so calling the
 * availability check first spares loginGuest a second server call. A successful login also flags
 * the session as a guest session and records the local operating-system user name in the session
 * attributes.
 */
package com.velnenor.cs.ma.fc.core.adapter.login;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.core.login.LoginException2;
import com.velnenor.cs.ma.fc.core.login.ServerGuestLoginContext;
import com.velnenor.cs.ma.fc.core.login.UserAgentProperties;
import com.velnenor.cs.ma3.client.servercomm.Ma3ServerException;
import com.velnenor.cs.ma3.serviceclient.core.communication.ServletCommunicator;
import com.velnenor.cs.ma3.serviceclient.core.communication.call.IsSemcInternalUserCall;
import com.velnenor.cs.ma3.serviceclient.core.communication.exception.ServerBusyException;
import com.velnenor.cs.ma3.serviceclient.core.usersession.SessionProperties;

import java.util.HashMap;
import java.util.Map;

public class ServerGuestLoginContextImpl extends AbstractLoginContext implements ServerGuestLoginContext {
    /** Logger. */
    private static LoggerInterface aLogger;

    static {
        aLogger = LoggingHandler.createLogger();
    }

    /** The user agent properties passed to the login service. */
    private final UserAgentProperties aUserAgentProperties;

    /**
     * Alias found by the last server lookup; it stays null until a lookup succeeds for an internal
     * user.
     */
    private String aGuestAliasName = null;

    public ServerGuestLoginContextImpl(final UserAgentProperties aUserAgentProperties) {
        this.aUserAgentProperties = aUserAgentProperties;
    }

    /**
     * This method returns the guest user alias if the user is a SEMC internal user,
     * if not it returns null.
     *
     * @return the guest user alias
     */
    private String getGuestUserAlias() {
        final IsSemcInternalUserCall call = new IsSemcInternalUserCall();
        String errorMssg = null;
        try {
            // Busy-server and server exceptions are logged at debug and swallowed, so the caller
            // only ever sees a null or non-null alias.
            errorMssg = call.handleResponse(ServletCommunicator.generalHandler(call, null));
        } catch (final ServerBusyException sbe) {
            aLogger.debug("Server Busy!");
        } catch (final Ma3ServerException mse) {
            aLogger.debug("MA3 Exception " + mse);
        }

        // An error is only logged; the internal check below decides the result.
        if (errorMssg != null) {
            aLogger.debug("Error checking internal state, logging in as external user.");
        }
        String guestName = null;
        if (call.isInternal()) {
            guestName =  call.getUserAlias();
        }
        return guestName;
    }

    @Override
    public boolean isGuestLoginAvailable() {
        // Each call repeats the server lookup and overwrites the cached alias, with null as well.
        aGuestAliasName = getGuestUserAlias();
        if (aGuestAliasName != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String loginGuest() throws LoginException2 {
        // Reuses the alias cached by isGuestLoginAvailable and queries the server only when none
        // is cached.
        if (aGuestAliasName == null) {
            aGuestAliasName = getGuestUserAlias();
        }

        if (aGuestAliasName != null) {
            // The guest flag and user agent properties are set before the alias login; if
            // aliasLogin throws, the context is not marked logged in and no statistics are saved.
            SessionProperties.getInstance().setGuestUser(true);
            aLoginService.setUserAgentProperties(aUserAgentProperties);
            aLoginService.aliasLogin(aGuestAliasName);
            setLoggedIn(true);
            saveSessionStatisticData();
            return aGuestAliasName;
        } else {
            throw new LoginException2("Guest login not possible");
        }
    }

    /**
     * Stores the local user name in the session attributes.
     */
    private void saveSessionStatisticData() {
        final String semcMachineName = System.getProperty("user.name");
        final SessionProperties sessionProps = SessionProperties.getInstance();
        // Reuses an existing attribute map so its other entries survive; a fresh map is made only
        // when none is set, and this key's entry is overwritten on every login.
        Map<String, String> sessionAttributes = sessionProps.getSessionAttributes();
        if (sessionAttributes == null) {
            sessionAttributes = new HashMap<String, String>();
        }
        sessionAttributes.put("SEMC_ID", semcMachineName);
        sessionProps.setSessionAttributes(sessionAttributes);
    }
}
