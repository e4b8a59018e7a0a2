package com.velnenor.cs.ma.fc.core.adapter.logger;

import com.sonyericsson.cs.logging.LogPreferences;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.core.adapter.internal.CoreAdapterMessages;
import com.velnenor.cs.osgi.preferences.PreferenceKey;

import java.io.IOException;
import java.util.Optional;

import org.apache.logging.log4j.Level;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IPreferencesService;

/** Controller for properties and logging, that do not require any graphical framework. */
public class LogController {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /** The log level that the System Log page saves for the next start. */
    private static final PreferenceKey<String> LOG_LEVEL_AT_STARTUP = new PreferenceKey<>("logging",
        LogPreferences.LOG_LEVEL_AT_STARTUP.toString(), null, PreferenceKey.ScopeType.CONFIG);

    /** Service that knows all our preferences. */
    private IPreferencesService aService;
    /**
     * Fixed at construction; decides whether getUserNameForLogFileName returns a name or null.
     */
    private final boolean aUserInLogName;
    private String aUserName;

    /**
     * Constructs new LogController and sets the log level that was saved for the start.
     * @param pUserInLogfileName Whether the log file name contains the user name.
     */
    public LogController(boolean pUserInLogfileName) {
        // May be null when no preferences service is available; getAsString and getAsInt then
        // return the key's default.
        this.aService = Platform.getPreferencesService();
        this.aUserInLogName = pUserInLogfileName;
        // The key's default is null, so with nothing saved the current level is kept. An
        // unrecognized saved string makes Level.toLevel return DEBUG.
        String vLevel = getAsString(LOG_LEVEL_AT_STARTUP);
        if (vLevel != null) {
            LoggingHandler.setLoggingLevel(Level.toLevel(vLevel));
        }
    }

    /**
     * Sets up logging, passing the user name to use in the log file name to the logging handler.
     *
     * @param pUserName User name to use if logs which are personalized for the user.
     * @throws InitLoggerException if initialization fails.
     */
    public void setUpLogging(final String pUserName) throws InitLoggerException
    {
        // Must be set before the try, because getUserNameForLogFileName reads this field.
        aUserName = pUserName;

        try {
            String vUserNameForLogFileName = getUserNameForLogFileName();
            // A null name becomes Optional.empty, which is the case when the user is not part of
            // the log file name.
            LoggingHandler.setUsername(Optional.ofNullable(vUserNameForLogFileName));
            aLogger.debug("Logger destination file initialized. Username will be part of log-filename = " //$NON-NLS-1$
                    + aUserInLogName);
        } catch(final Exception pEx) {
            // Matched on the deepest cause, because the disk error usually arrives wrapped. The
            // status below still keeps the original pEx.
            Throwable vCause = getRootCause(pEx);
            String vMessage = "Failed to init logging"; //$NON-NLS-1$

            // Detection relies on the message text only, for example an IOException whose message
            // contains "space on the disk".
            if (vCause instanceof IOException && vCause.getMessage() != null && vCause.getMessage().contains("space on the disk")) {
                vMessage = vMessage + ", there is not enough space on the disk";
            }

            IStatus vStatus = new Status(IStatus.ERROR, "com.velnenor.cs.ma.fc.core.adapter", vMessage, pEx);
            throw new InitLoggerException(vStatus, CoreAdapterMessages.ERROR_APP_METHOD_INITDEBUG_INIT);
        }
        catch(final NoClassDefFoundError pEr) {
            IStatus vStatus = new Status(IStatus.ERROR, "com.velnenor.cs.ma.fc.core.adapter", "Failed to init Debugger (No class found):" + pEr.getMessage(), pEr); //$NON-NLS-1$
            throw new InitLoggerException(vStatus, CoreAdapterMessages.ERROR_APP_METHOD_INITDEBUG_INIT);
        }
    }

    /**
     * Follows getCause until it is null or points back to the same throwable. Returns pEx itself
     * when it has no cause. Example: RuntimeException wrapping IOException gives the IOException.
     */
    private Throwable getRootCause(Throwable pEx) {
        Throwable vCause = null;
        Throwable vTemp = pEx;

        while (true) {
            vCause = vTemp.getCause();

            if (vCause == null || vTemp == vCause) {
                break;
            }

            vTemp = vCause;
        }
        return vTemp;
    }

    /**
     * Get pProp as String.
     *
     * @param pProp The property to return.
     * @return the property as string.
     */
    String getAsString(final PreferenceKey<String> pProp) {
        String vValue = pProp.getDefault();
        if(aService != null) {
            vValue = aService.getString(pProp.getQualifier(), pProp.getKey(), pProp.getDefault(),
                    null);
        }
        return vValue;
    }

    /**
     * Get pProp as Integer.
     *
     * @param pProp The property to return.
     * @return the property as Integer.
     */
    int getAsInt(final PreferenceKey<Integer> pProp) {
        // The default is unboxed, so a key with a null default throws NullPointerException.
        int vValue = pProp.getDefault();
        if(aService != null) {
            vValue = aService.getInt(pProp.getQualifier(), pProp.getKey(), pProp.getDefault(), null);
        }
        return vValue;
    }

    /**
     * Get user name for log file name
     *
     * Returns the aUserName if aUserInLogName = true
     * and not null. If aUserName is null
     * "unknown" is used. If aUserInLogName == false
     * null is returned
     *
     * @return user name or null
     */
    String getUserNameForLogFileName() {
        if (aUserInLogName) {
            if (aUserName != null) {
                return aUserName;
            } else {
                return "unknown";
            }
        } else {
            return null;
        }
    }

}
