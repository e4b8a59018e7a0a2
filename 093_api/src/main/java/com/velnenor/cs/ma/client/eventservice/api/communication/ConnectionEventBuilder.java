package com.velnenor.cs.ma.client.eventservice.api.communication;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;

/**
 * Factory class for {@link OnlineEvent} and {@link OfflineEvent}.
 * <p>
 * This class adds additional values needed for the User Behavior logger.
 */
public final class ConnectionEventBuilder
{

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Converts elapsed milliseconds into whole seconds, truncating, e.g. 90500 ms becomes 90.
     */
    private static final int MILLIS_TO_SECONDS_DENOMINATOR = 1000;

    /**
     * Zero means no switch has been recorded yet; the first event stores the current time here.
     */
    private static long aLastChange;

    /**
     * Shared by both factory methods so a switch is detected only when the event type changes.
     */
    private static AbstractConnectionEvents aLastEvent;

    private ConnectionEventBuilder()
    {
    }

    /**
     * <p>
     * Create a {@link OnlineEvent}. Remembers the creation timestamp saved in {@link #aLastChange}.
     * </p>
     * If passed <code>pSwitch</code> is <code>false</code> or there is no previous switch, the {@link #aLastChange} is
     * only saved in order to be used by later switches.
     * <p>
     * If <code>pSwitch</code> is <code>true</code>, the value returned from {@link #getTime(boolean)} is the time
     * between the previous switch and now.<br>
     * Online Event check: If last event was an online event, it won't save the switched time in the created event.
     * <p>
     * Saves this event as reference {@link #aLastEvent} at the end in order to be used by later switches
     * 
     * @return new online event
     */
    public static synchronized OnlineEvent createOnlineEvent()
    {
        OnlineEvent vEvent;
        // Repeated online events report 0 and do not move aLastChange, so the next offline event
        // measures from the last real switch.
        if ((aLastEvent != null) && !(aLastEvent instanceof OnlineEvent)) {
            vEvent = new OnlineEvent(getTime(true));
        } else {
            vEvent = new OnlineEvent(getTime(false));
        }
        aLastEvent = vEvent;
        return vEvent;
    }

    /**
     * <p>
     * Creates an {@link OfflineEvent} with the specified {@link OfflineEvent.Cause}. Also remembers the creation
     * timestamp if there was no switch.
     * </p>
     * If passed <code>pSwitch</code> is <code>false</code> or there is no previous switch, the {@link #aLastChange} is
     * only saved in order to be used by later switches.
     * <p>
     * If <code>pSwitch</code> is <code>true</code>, the value returned from {@link #getTime(boolean)} is the time
     * between the previous switch and now.<br>
     * Offline Event check: If last event was an offline event, it won't save the switched time in the created event.
     * <p>
     * Saves this event as reference {@link #aLastEvent} at the end in order to be used by later switches
     * 
     * @param pCause
     *            the cause for the offline event
     * @return a new offline event
     */
    public static synchronized OfflineEvent createOfflineEvent(final OfflineEvent.Cause pCause)
    {
        OfflineEvent vEvent;
        // Mirrors createOnlineEvent: repeated offline events report 0 and keep the previous switch
        // time.
        if ((aLastEvent != null) && !(aLastEvent instanceof OfflineEvent)) {
            vEvent = new OfflineEvent(pCause, getTime(true));
        } else {
            vEvent = new OfflineEvent(pCause, getTime(false));
        }
        aLastEvent = vEvent;
        return vEvent;
    }

    /**
     * Returns the time elapsed since the last switch between offline and online.
     * <p>
     * If {@link #aLastChange} was saved before and <code>pSwitch</code> is <code>true</code>, the elapsed time is
     * calculated and returned.<br>
     * <br>
     * At the end, if <code>pSwitch</code> is <code>true</code> or the previous switched time is <b>0</b> the current
     * time is saved in {@link #aLastChange}.
     * 
     * @param pSwitch
     *            If <code>true</code>, indicates a switch between offline/online happens, otherwise <code>false</code>.
     * @return the elapsed time of the last switch if it was not the first creation of an {@link OnlineEvent} or
     *         {@link OfflineEvent}.
     */
    private static int getTime(final boolean pSwitch)
    {
        int vTime = 0;
        if (aLastChange != 0 && pSwitch) {
            try {
                // Elapsed seconds beyond Integer.MAX_VALUE (about 68 years) throw here and are
                // clamped below.
                vTime = Math.toIntExact((System.currentTimeMillis() - aLastChange) / MILLIS_TO_SECONDS_DENOMINATOR);
            } catch (ArithmeticException pEx) {
                aLogger.warn(
                        "Couldn't calculate time between online/offline switch. Time exceeds integer value, using max integer value");
                aLogger.trace(pEx);
                vTime = Integer.MAX_VALUE;
            }
        }
        // Non-switch calls set the time only once, on the very first event, so later repeats never
        // reset the reference point.
        if (pSwitch || aLastChange == 0) {
            aLastChange = System.currentTimeMillis();
        }
        return vTime;
    }
}
