package com.sonyericsson.cs.logging;

import java.util.Optional;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.MarkerManager;
import org.apache.logging.log4j.ThreadContext;

/**
 * A {@link LoggerInterface} that writes through a log4j logger. The device session that a thread
 * is bound to is kept in log4j's thread context under {@link #SESSION_KEY}.
 */
class Log4jLogger implements LoggerInterface {

    /** The thread context key of the device session. */
    static final String SESSION_KEY = "session";

    /** The session value that binds an entry to every device session. */
    static final String ALL_SESSIONS = "*";

    private final Logger aLogger;

    Log4jLogger(Logger pLogger) {
        aLogger = pLogger;
    }

    private void log(Level pLevel, ErrorCode pErrorCode, String pMessage, Throwable pThrowable) {
        String vMessage = pErrorCode == null ? pMessage : pErrorCode.name() + ": " + pMessage;
        aLogger.log(pLevel, vMessage, pThrowable);
    }

    @Override
    public void trace(String pMessage) {
        log(Level.TRACE, null, pMessage, null);
    }

    @Override
    public void trace(String pMessage, Throwable pThrowable) {
        log(Level.TRACE, null, pMessage, pThrowable);
    }

    @Override
    public void trace(Throwable pThrowable) {
        log(Level.TRACE, null, String.valueOf(pThrowable), pThrowable);
    }

    @Override
    public void debug(String pMessage) {
        log(Level.DEBUG, null, pMessage, null);
    }

    @Override
    public void debug(String pMessage, Throwable pThrowable) {
        log(Level.DEBUG, null, pMessage, pThrowable);
    }

    @Override
    public void debug(EmmaMarker pMarker, String pMessage) {
        aLogger.debug(MarkerManager.getMarker(pMarker.name()), pMessage);
    }

    @Override
    public void debug(String pMessage, Object... pParameters) {
        aLogger.log(Level.DEBUG, pMessage, pParameters);
    }

    @Override
    public void info(String pMessage) {
        log(Level.INFO, null, pMessage, null);
    }

    @Override
    public void info(String pMessage, Throwable pThrowable) {
        log(Level.INFO, null, pMessage, pThrowable);
    }

    @Override
    public void info(String pMessage, Object... pParameters) {
        aLogger.log(Level.INFO, pMessage, pParameters);
    }

    @Override
    public void info(ErrorCode pErrorCode, String pMessage) {
        log(Level.INFO, pErrorCode, pMessage, null);
    }

    @Override
    public void warn(String pMessage) {
        log(Level.WARN, null, pMessage, null);
    }

    @Override
    public void warn(String pMessage, Throwable pThrowable) {
        log(Level.WARN, null, pMessage, pThrowable);
    }

    @Override
    public void warn(ErrorCode pErrorCode, String pMessage) {
        log(Level.WARN, pErrorCode, pMessage, null);
    }

    @Override
    public void warn(ErrorCode pErrorCode, String pMessage, Throwable pThrowable) {
        log(Level.WARN, pErrorCode, pMessage, pThrowable);
    }

    @Override
    public void warn(ErrorCode pErrorCode, String pMessage, Object... pParameters) {
        aLogger.log(Level.WARN, pErrorCode.name() + ": " + pMessage, pParameters);
    }

    @Override
    public void error(String pMessage) {
        log(Level.ERROR, null, pMessage, null);
    }

    @Override
    public void error(String pMessage, Throwable pThrowable) {
        log(Level.ERROR, null, pMessage, pThrowable);
    }

    @Override
    public void error(ErrorCode pErrorCode, String pMessage) {
        log(Level.ERROR, pErrorCode, pMessage, null);
    }

    @Override
    public void error(ErrorCode pErrorCode, String pMessage, Throwable pThrowable) {
        log(Level.ERROR, pErrorCode, pMessage, pThrowable);
    }

    @Override
    public void fatal(String pMessage) {
        log(Level.FATAL, null, pMessage, null);
    }

    @Override
    public void fatal(String pMessage, Throwable pThrowable) {
        log(Level.FATAL, null, pMessage, pThrowable);
    }

    @Override
    public void fatal(ErrorCode pErrorCode, String pMessage) {
        log(Level.FATAL, pErrorCode, pMessage, null);
    }

    @Override
    public void fatal(ErrorCode pErrorCode, String pMessage, Throwable pThrowable) {
        log(Level.FATAL, pErrorCode, pMessage, pThrowable);
    }

    @Override
    public boolean isTraceEnabled() {
        return aLogger.isTraceEnabled();
    }

    @Override
    public void bindToSession(String pSessionId) {
        ThreadContext.put(SESSION_KEY, pSessionId);
    }

    @Override
    public void bindToAllSessions() {
        ThreadContext.put(SESSION_KEY, ALL_SESSIONS);
    }

    @Override
    public void removeSessionBindings() {
        ThreadContext.remove(SESSION_KEY);
    }

    @Override
    public Optional<String> getSession() {
        return Optional.ofNullable(ThreadContext.get(SESSION_KEY));
    }

    @Override
    public void reportSessionExitState(String pExitState) {
        aLogger.info("Session " + ThreadContext.get(SESSION_KEY) + " exit state: " + pExitState);
    }
}
