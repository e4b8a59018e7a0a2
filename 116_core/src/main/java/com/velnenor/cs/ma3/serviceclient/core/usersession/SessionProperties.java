package com.velnenor.cs.ma3.serviceclient.core.usersession;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.core.hardware.HardwareIdUtil;
import com.velnenor.cs.ma.fc.core.login.UserAliasId;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataPermission;
import com.velnenor.cs.ma.fc.core.user.UserPermissions;
import com.velnenor.cs.ma3.serviceclient.core.settings.UserSettings;
import com.velnenor.swup.ecs.communication.api.UserAuthorities;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.prefs.Preferences;

/**
 * This class contains all the information that's needed for a User Session. It is a Singleton as it's needed to access
 * session management services from the EMMA power tool GUI.
 */
public final class SessionProperties {

    private static final String CLIENT_ID_KEY_PATH = "com/sonyericsson/emma/clientid";

    private static final String CLIENT_ID_KEY_VALUE = "emma_client_id";

    private static final String INSTALLATION_ID = "installation_id";

    private static final String GA_ID = "ga_id";

    private static final String HARDWARE_ID = "hardware_id";

    /**
     * Session header field for the NG
     */
    public static final String NG_SESSION_HEADER_FIELD = "ClientSession";
    /**
     * Default NG session
     */
    public static final String DEFAULT_NG_SESSION_ID = "Not set";

    public static final String STORED_PASSWORD_PROPERTY = "STORED_PASSWORD";
    /**
     * Constant for indicating that there is no such property.
     */
    private static final String NA_STRING = "N/A";

    /**
     * The single instance of this class.
     */
    private static SessionProperties aInstance;

    /**
     * The client id is an ID randomly generated on the first startup of the Emma power tool which
     * will remain associated with that specific installation.
     */
    private String aClientId;
    /**
     * The user name used to login.
     */
    private String aUserName;

    /**
     * The last used User Password used during login.
     */
    private String aUserPassword;

    /**
     * The session attributes used for logging in. Can be any additional information for login, for example keystore
     * passwords
     */
    private Map<String, String> aSessionAttributes;

    /**
     * aInstance of class which holds for which permissions the user is granted
     */

    private final CurrentPermissions aUserPermissions;

    private final LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * If the active user is an internal user.
     */
    private boolean aIsInternalUser;

    private boolean aIsDeveloperWorldUser;

    private UserAliasId aUserAlias;

    /**
     * The user id given by the server at login, -1 if no user is known.
     */
    private long aUserId = -1L;

    /**
     * The session id given by the server when the client was authenticated, null if not set.
     */
    private byte[] aSessionId;

    /**
     * If the active user is logged in as a guest.
     */
    private boolean aIsGuestUser;

    /**
     * The IDs are read or created in the constructor, so getInstance() touches preferences on
     * first use. The order does not matter, since each check is independent.
     */
    private SessionProperties() {
        checkForInstallationId();
        checkForGAId();
        checkForClientId();
        checkForHardwareId();
        aSessionAttributes = new HashMap<>();
        aUserPermissions = new CurrentPermissions();
    }

    /**
     * Checks if the active user is an internal user or not.
     * Note that a user that log in as a Developer from developer world (developer world alias) will
     * return false for this method.
     * 
     * @return True if the currently logged in user is an internal user
     */
    public synchronized boolean isInternalUser() {
        return aIsInternalUser;
    }

    /**
     * Set the flag that signifies if the active user is an internal user.
     */
    public synchronized void setInternalUser() {
        // Internal and developer-world flags are kept mutually exclusive, and each setter clears
        // the other.
        aIsDeveloperWorldUser = false;
        aIsInternalUser = true;
    }

    /**
     * Checks if the active user is logged in as a Developer using developer world from the developer account site.
     * 
     * @return true if the active user is logged in as a developer from developer world site.
     */
    public synchronized boolean isDeveloperWorldUser() {
        return aIsDeveloperWorldUser;
    }

    /**
     * Set the flag that signifies if the active user is a Developer using developer world alias.
     */
    public synchronized void setDeveloperWorldUser() {
        aIsDeveloperWorldUser = true;
        aIsInternalUser = false;
    }

    public UserAliasId getUserAlias() {
        return aUserAlias;
    }

    public void setUserAlias(UserAliasId theUserAlias) {
        aUserAlias = theUserAlias;
    }

    /**
     * @return true if the active user logged in with a user alias
     */
    public boolean isAliasUser() {
        return aUserAlias != null;
    }

    /**
     * Gets the only instance of this class.
     * 
     * @return the only instance of SessionProperties
     */
    public static synchronized SessionProperties getInstance() {
        if (aInstance == null) {
            aInstance = new SessionProperties();
        }
        return aInstance;
    }

    /**
     * Checks for and sets the client ID, stored in preferences.
     */
    private void checkForClientId() {
        // The client ID lives in user-level preferences, so it differs per OS user. The other IDs
        // below use system-level preferences.
        Preferences prefs = Preferences.userRoot().node(CLIENT_ID_KEY_PATH);

        String clientIdValueFromPreferences = prefs.get(CLIENT_ID_KEY_VALUE, NA_STRING);

        // The marker "N/A" means the ID was never stored. A fresh random UUID is generated and
        // kept so later runs reuse it.
        if (clientIdValueFromPreferences.equals(NA_STRING)) {
            aClientId = UUID.randomUUID().toString();
            prefs.put(CLIENT_ID_KEY_VALUE, aClientId);
        } else {
            aClientId = clientIdValueFromPreferences;
        }
    }

    /**
     * Checks for and sets the installation ID, stored in preferences.
     */
    private void checkForInstallationId() {
        // Writing to system preferences may need elevated rights on some platforms. If the write
        // fails, a new ID could be generated on each run.
        Preferences prefs = Preferences.systemRoot().node("com/sonyericsson/emma/installationid");

        String installationIdValueFromPreferences = prefs.get(INSTALLATION_ID, null);

        if (installationIdValueFromPreferences == null) {
            aInstallationId = UUID.randomUUID().toString();
            prefs.put(INSTALLATION_ID, aInstallationId);
        } else {
            aInstallationId = installationIdValueFromPreferences;
        }
    }

    /**
     * Checks for and sets the GA ID, stored in preferences.
     */
    private void checkForGAId() {
        Preferences prefs = Preferences.systemRoot().node("com/sonyericsson/emma/gaid");

        String gaIdValueFromPreferences = prefs.get(GA_ID, null);

        if (gaIdValueFromPreferences == null) {
            aGaId = UUID.randomUUID().toString();
            prefs.put(GA_ID, aGaId);
        } else {
            aGaId = gaIdValueFromPreferences;
        }
    }

    /**
     * Checks for and sets the Hardware ID, stored in preferences.
     */
    private void checkForHardwareId() {
        Preferences prefs = Preferences.systemRoot().node("com/sonyericsson/emma/hardwareid");

        String hardwareIdValueFromPreferences = prefs.get(HARDWARE_ID, null);

        // A hardware ID is stored only when generation succeeds and returns non-null. Otherwise
        // the field stays null, and the next startup tries again.
        if (hardwareIdValueFromPreferences == null) {
            try {
                aHardwareId = HardwareIdUtil.generateIdFromMAC();

                if (aHardwareId != null) {
                    prefs.put(HARDWARE_ID, aHardwareId);
                }
            } catch (Exception e) {
                aLogger.error("Could not generate hardware id", e);
            }
        } else {
            aHardwareId = hardwareIdValueFromPreferences;
        }
    }

    /**
     * private fields connected to the "Check..." methods
     */

    private String aInstallationId;

    private String aGaId;

    private String aHardwareId;

    /**
     * Gets the client ID.
     * 
     * @return The Client ID
     */
    public String getClientId() {
        return aClientId;
    }

    public String getInstallationId() {
        return aInstallationId;
    }

    public String getGAId() {
        return aGaId;
    }

    public String getHardwareId() {
        return aHardwareId;
    }

    /**
     * Gets the value of a setting.
     * 
     * @param theKey
     *            the key of the property
     * @return the value of the property, or null if the key does not exist
     */
    public String getSetting(String theKey) {
        // Settings belong to the logged-in user. With no user name, reads return null or the
        // default and writes are dropped.
        String userName = getUserName();
        String value = null;
        if(userName != null) {
            value =
                    UserSettings.getInstance(userName).getSetting(theKey, null);
        }
        return value;
    }

    /**
     * Gets the value of a setting. May return a default value.
     * 
     * @param theKey
     *            the key of the property
     * @param theDefault
     *            the default value (if no value exists)
     * @return the value of the property, or the default value if the property does not exist
     */
    public String getSetting(String theKey, String theDefault) {
        String userName = getUserName();
        String value = theDefault;
        if(userName != null) {
            value =
                    UserSettings.getInstance(userName).getSetting(theKey, theDefault);
        }
        return value;
    }

    /**
     * Gets the User name used during login. Thread safe.
     * 
     * @return the User name used during login
     */
    public synchronized String getUserName() {
        return aUserName;
    }

    /**
     * Gets the User Password used during login.
     * 
     * @return the user password used during login
     */
    public String getUserPassword() {
        return aUserPassword;
    }

    public UserPermissions getUserPermissions() {
        return aUserPermissions;
    }

    /**
     * Removes all the settings for a user
     * 
     * @param userName the user who's settings should be removed
     */
    public void removeAllSettingsForUser(String userName) {
        // Works on any user, not only the current one. A null or empty name does nothing.
        final UserSettings settings = UserSettings.getInstance(userName);
        if(settings != null){
            settings.removeAllSettings();
        }
    }

    /**
     * Sets the value of a setting.
     * 
     * @param theKey
     *            the key of the property
     * @param theValue
     *            the value to save
     */
    public void setSetting(String theKey, String theValue) {
        String userName = getUserName();
        if(userName != null) {
            UserSettings
                    .getInstance(userName).setSetting(theKey, theValue);
        }
    }

    /**
     * Sets the User name used during login. Thread safe.
     * 
     * @param theUserName
     *            the User name used during login
     */
    public synchronized void setUserName(String theUserName) {
        aUserName = theUserName;
    }

    /**
     * Sets the User Password used during login.
     * 
     * @param theUserPassword
     *            the user password used during login
     */
    public void setUserPassword(String theUserPassword) {
        aUserPassword = theUserPassword;
    }

    /**
     * Sets the session attributes. Session attributes are groups of properties that are needed for login. Existing
     * attributes are overwritten.
     * 
     * @param theProperties
     *            the properties to set
     */
    public void setSessionAttributes(Map<String, String> theProperties) {
        if (theProperties == null) {
            throw new IllegalArgumentException("Not null");
        }
        // The caller's map is stored as given, not copied. Logging out clears that same map, so
        // the caller's map is emptied too.
        aSessionAttributes = theProperties;
    }

    /**
     * Gets the session attributes. Session attributes are groups of properties that are needed for login.
     * 
     * @return the session properties
     */
    public Map<String, String> getSessionAttributes() {
        return aSessionAttributes;
    }

    /** NG Session ID */
    private String aNGSessionId = DEFAULT_NG_SESSION_ID;

    /**
     * Sets the NG session identifier
     * 
     * @param theSessionId
     *            new value
     */
    public void setNGSessionId(String theSessionId) {
        // The ID can be set only once. Later calls are ignored until the value is still
        // DEFAULT_NG_SESSION_ID, and logging out does not reset it.
        if (theSessionId != null && aNGSessionId.equals(DEFAULT_NG_SESSION_ID)) {
            aNGSessionId = theSessionId;
        }
    }

    /**
     * 
     * @return true if the NG session identifier is set, false otherwise
     */
    public boolean isNGSessionSet() {
        // Compares against the default marker, so a server session literally named "Not set" would
        // count as unset.
        return !DEFAULT_NG_SESSION_ID.equals(aNGSessionId);
    }

    /**
     * Gets the NG Session ID
     * 
     * @return the NG session identifier
     */
    public String getNGSessionId() {
        return aNGSessionId;
    }

    /**
     * Gets the user id given by the server at login.
     * 
     * @return the user id, or -1 if no user is known
     */
    public synchronized long getUserId() {
        return aUserId;
    }

    /**
     * Sets the user id given by the server at login.
     * 
     * @param theUserId
     *            the user id
     */
    public synchronized void setUserId(long theUserId) {
        aUserId = theUserId;
    }

    /**
     * Gets the session id given by the server when the client was authenticated.
     * 
     * @return the session id, or null if not set
     */
    public synchronized byte[] getSessionId() {
        return aSessionId;
    }

    /**
     * Sets the session id given by the server when the client was authenticated.
     * 
     * @param theSessionId
     *            the session id
     */
    public synchronized void setSessionId(byte[] theSessionId) {
        aSessionId = theSessionId;
    }

    /**
     * Clears the session id, so that a new one must be obtained.
     */
    public synchronized void clearSessionId() {
        aSessionId = null;
    }

    /**
     * @return true if a session id is set, false otherwise
     */
    public synchronized boolean isSessionIdSet() {
        return aSessionId != null;
    }

    /**
     * @return true if the active user is logged in as a guest
     */
    public synchronized boolean isGuestUser() {
        return aIsGuestUser;
    }

    /**
     * Sets if the active user is logged in as a guest.
     * 
     * @param theIsGuestUser
     *            true if the active user is a guest
     */
    public synchronized void setGuestUser(boolean theIsGuestUser) {
        aIsGuestUser = theIsGuestUser;
    }

    /**
     * Stores the user name, password and permissions of a user that the server logged in.
     * 
     * @param theUserName
     *            the user name used during login
     * @param theUserPassword
     *            the user password used during login
     * @param thePermissions
     *            the permissions that the server gave the user
     */
    public void setUserLoggedInRemote(String theUserName, String theUserPassword, DataPermission[] thePermissions) {
        setUserName(theUserName);
        setUserPassword(theUserPassword);
        setPermissionsFromDb(thePermissions);
    }

    public void setUserPermissions(UserAuthorities theUserAuth) {
        aUserPermissions.setAuthoritiesFromRemoteESSLogin(theUserAuth);
    }

    /**
     * removes all user information
     */
    public void setUserLoggedOut() {
        // Logout clears permissions, alias, name, password, attributes, user flags, user id and
        // session id. The client, installation, GA and hardware IDs and the NG session ID are kept.
        aUserPermissions.clearPermissionsFromDb();
        setUserAlias(null);
        setUserName(null);
        setUserPassword(null);
        aSessionAttributes.clear();
        synchronized (this) {
            aIsInternalUser = false;
            aIsDeveloperWorldUser = false;
        }
        setGuestUser(false);
        setUserId(-1L);
        clearSessionId();
    }

    public void setPermissionsFromDb(DataPermission[] thePermissions) {
        aUserPermissions.setPermissionsFromDb(thePermissions);
    }
}
