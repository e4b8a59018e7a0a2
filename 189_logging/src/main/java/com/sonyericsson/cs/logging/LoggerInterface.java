package com.sonyericsson.cs.logging;

import java.util.Optional;

/**
 * The logger that the program's classes write through. Create one with
 * {@link LoggingHandler#createLogger()}.
 * <p>
 * A log entry can be bound to a device session; the binding holds for the calling thread until
 * {@link #removeSessionBindings()} is called.
 */
public interface LoggerInterface {

    /**
     * Markers that tag log entries of special events, so that they can be filtered.
     */
    enum EmmaMarker {
        /** A device was removed. */
        DEVICE_REMOVED
    }

    void trace(String pMessage);

    void trace(String pMessage, Throwable pThrowable);

    void trace(Throwable pThrowable);

    void debug(String pMessage);

    void debug(String pMessage, Throwable pThrowable);

    void debug(EmmaMarker pMarker, String pMessage);

    /**
     * Writes a debug entry whose {@code {}} placeholders are replaced by the parameters.
     */
    void debug(String pMessage, Object... pParameters);

    void info(String pMessage);

    void info(String pMessage, Throwable pThrowable);

    /**
     * Writes an info entry whose {@code {}} placeholders are replaced by the parameters.
     */
    void info(String pMessage, Object... pParameters);

    void info(ErrorCode pErrorCode, String pMessage);

    void warn(String pMessage);

    void warn(String pMessage, Throwable pThrowable);

    void warn(ErrorCode pErrorCode, String pMessage);

    void warn(ErrorCode pErrorCode, String pMessage, Throwable pThrowable);

    /**
     * Writes a warning whose {@code {}} placeholders are replaced by the parameters.
     */
    void warn(ErrorCode pErrorCode, String pMessage, Object... pParameters);

    void error(String pMessage);

    void error(String pMessage, Throwable pThrowable);

    void error(ErrorCode pErrorCode, String pMessage);

    void error(ErrorCode pErrorCode, String pMessage, Throwable pThrowable);

    void fatal(String pMessage);

    void fatal(String pMessage, Throwable pThrowable);

    void fatal(ErrorCode pErrorCode, String pMessage);

    void fatal(ErrorCode pErrorCode, String pMessage, Throwable pThrowable);

    /**
     * @return true if trace entries are written.
     */
    boolean isTraceEnabled();

    /**
     * Binds the entries that the calling thread writes from now on to a device session.
     *
     * @param pSessionId The id of the device session.
     */
    void bindToSession(String pSessionId);

    /**
     * Binds the entries that the calling thread writes from now on to every device session.
     */
    void bindToAllSessions();

    /**
     * Removes the session binding of the calling thread.
     */
    void removeSessionBindings();

    /**
     * @return The device session that the calling thread is bound to, if any.
     */
    Optional<String> getSession();

    /**
     * Writes the exit state of the session that the calling thread is bound to.
     *
     * @param pExitState The exit state of the session.
     */
    void reportSessionExitState(String pExitState);
}
