package com.sonyericsson.cs.logging;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;

/**
 * Keeps the log entries of the device sessions, so that the log of one session can be sent with
 * its tracking data. The tracking appender hands each entry over.
 */
public final class TrackingLogHandler {

    private static final TrackingLogHandler INSTANCE = new TrackingLogHandler();

    private final List<String[]> aEntries = new ArrayList<>();
    private Layout<? extends Serializable> aLayout;

    private TrackingLogHandler() {
    }

    /**
     * @return The one tracking log handler.
     */
    public static TrackingLogHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Sets the layout that the entries are written in.
     *
     * @param pLayout The layout.
     */
    public synchronized void setLayout(Layout<? extends Serializable> pLayout) {
        aLayout = pLayout;
    }

    /**
     * Keeps an entry that is bound to a session.
     *
     * @param pEvent The log event.
     */
    public synchronized void addLogEvent(LogEvent pEvent) {
        String vSession = pEvent.getContextData().getValue(Log4jLogger.SESSION_KEY);
        if (vSession != null) {
            String vText = aLayout == null ? pEvent.getMessage().getFormattedMessage() + System.lineSeparator()
                : new String(aLayout.toByteArray(pEvent));
            aEntries.add(new String[] {vSession, vText});
        }
    }

    /**
     * Gets the entries of a session, with the entries that were bound to all sessions.
     *
     * @param pSessionId The id of the device session.
     * @return The entries in the order they were written.
     */
    public synchronized String getLogsForSession(String pSessionId) {
        StringBuilder vLog = new StringBuilder();
        for (String[] vEntry : aEntries) {
            if (vEntry[0].equals(pSessionId) || vEntry[0].equals(Log4jLogger.ALL_SESSIONS)) {
                vLog.append(vEntry[1]);
            }
        }
        return vLog.toString();
    }
}
