/*
 * Picks the sender from the feedback-enabled preference: AsyncStatisticsSender when it is set,
 * ServerStatisticsSender otherwise.
 */
package com.velnenor.cs.ma3.serviceclient.core.sessionstats.sender;

import com.velnenor.cs.ma3.serviceclient.core.communication.NGPreferences;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;

public class StatisticsSenderFactory {

    private StatisticsSenderFactory() {

    }

    /**
     * Reads the preference and returns a new instance on every call, so a changed setting applies
     * to the next sender obtained.
     */
    public static synchronized StatisticsSender getStatisticsSender() {
        StatisticsSender sender;
        if (PreferenceStorageProvider.getStorageService().getBooleanValue(NGPreferences.FEEDBACK_ENABLED)) {
            sender = new AsyncStatisticsSender();
        } else {
            sender = new ServerStatisticsSender();
        }
        return sender;
    }
}
