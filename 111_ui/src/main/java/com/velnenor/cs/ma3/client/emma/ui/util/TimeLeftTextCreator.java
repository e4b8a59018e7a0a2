package com.velnenor.cs.ma3.client.emma.ui.util;

import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;

import java.text.MessageFormat;
import java.text.NumberFormat;

/**
 * Creates a human-readable text of time left.
 */
public class TimeLeftTextCreator {

    private static final long ONE_SECOND = 1;
    private static final long ONE_MINUTE = 60 * ONE_SECOND;
    private static final long ONE_HOUR = 60 * ONE_MINUTE;
    private static final long ONE_DAY = 24 * ONE_HOUR;
    /**
     * Shared static instance; NumberFormat is not thread-safe, so concurrent callers must not
     * format at the same time.
     */
    private static final NumberFormat aNumberFormat;

    static {
        aNumberFormat = NumberFormat.getInstance();
        aNumberFormat.setMaximumFractionDigits(1);
    }

    private TimeLeftTextCreator() {
        // Utility class.
    }

    /**
     * Returns a human-readable text for the specified time left. If total duration is unknown, an empty string will be
     * returned. Else if time left is below 5 seconds, a phrase like "Almost done"
     * {@link EmmaUIMessages#TimeLeftTextCreator_AlmostDone}, is returned. Else if below 1 minute, number of seconds is
     * returned {@link EmmaUIMessages#TimeLeftTextCreator_Seconds}. Else if below 1 hour, number of minutes
     * are rounded and returned {@link EmmaUIMessages#TimeLeftTextCreator_Minutes}. Else if below 1 day, number of hours
     * are rounded and returned {@link EmmaUIMessages#TimeLeftTextCreator_Hours}. Else number of days are formatted into
     * at most 1 decimal and returned {@link EmmaUIMessages#TimeLeftTextCreator_Days}.
     *
     * @param pSecondsLeft
     *            seconds left, or -1 if a total duration of duration was not found at any point.
     * @return human-readable time estimate
     */
    public static String timeLeftToString(final long pSecondsLeft) {
        final String vEstimate;
        // Only exactly -1 means unknown; other negative values fall through to the "almost done"
        // branch.
        if (pSecondsLeft == -1) {
            vEstimate = "";
        } else if (pSecondsLeft < 5 * ONE_SECOND) {
            vEstimate = EmmaUIMessages.TimeLeftTextCreator_AlmostDone;
        } else if (pSecondsLeft < ONE_MINUTE) {
            vEstimate = MessageFormat.format(EmmaUIMessages.TimeLeftTextCreator_Seconds, pSecondsLeft);
        } else if (pSecondsLeft < ONE_HOUR) {
            // Rounds to the nearest minute, so 89 s gives 1 minute (the singular text) and 90 s
            // gives 2 minutes.
            int vMinutes = Math.round(pSecondsLeft / (float) ONE_MINUTE);
            if (vMinutes == 1) {
                vEstimate = EmmaUIMessages.TimeLeftTextCreator_1minute;
            } else {
                vEstimate = MessageFormat.format(EmmaUIMessages.TimeLeftTextCreator_Minutes, vMinutes);
            }
        } else if (pSecondsLeft < ONE_DAY) {
            // Same rounding by hour: 5399 s gives 1 hour, 5400 s gives 2 hours.
            int vHours = Math.round(pSecondsLeft / (float) ONE_HOUR);
            if (vHours == 1) {
                vEstimate = EmmaUIMessages.TimeLeftTextCreator_1hour;
            } else {
                vEstimate = MessageFormat.format(EmmaUIMessages.TimeLeftTextCreator_Hours, vHours);
            }
        } else {
            // The rounded day count only picks the singular text; the plural text shows the exact
            // value to one decimal, e.g. 129600 s gives "1.5" days, while 86400 to 129599 s gives
            // the singular.
            int vDays = Math.round(pSecondsLeft / (float) ONE_DAY);
            if (vDays == 1) {
                vEstimate = EmmaUIMessages.TimeLeftTextCreator_1day;
            } else {
                vEstimate = MessageFormat.format(EmmaUIMessages.TimeLeftTextCreator_Days, aNumberFormat.format(pSecondsLeft / (double) ONE_DAY));
            }
        }
        return vEstimate;
    }

}
