package com.velnenor.cs.ma3.serviceclient.core.sessionstats.app;

/**
 * This opaque class is used to link all the statistics events to a session.
 * <p>
 * At the moment this class hide an integer, but this is because the implementation
 * directly use the {@code LocalDbStatistic}. Consider this implementation detail
 * and don't rely on this behavior.
 * <p>
 * The logical equality and hash are implemented relying on the underlying id.
 **/
public class AppStatisticsSessionId {
    private final int aSessionId;
    /**
     * Marker returned by getIdOrDefault when no session id object exists, so callers can pass a
     * plain int instead of a null reference.
     */
    static final int NOT_SET = -1;

    /**
     * Constructs a new {@code AppStatisticsSessionId}.
     *
     * @param id the value to be stored.
     */
    AppStatisticsSessionId(final int id) {
        // The id is stored as given; no range check is made, so a value equal to NOT_SET can also
        // be wrapped.
        aSessionId = id;
    }

    /**
     * Get the id or the default value for a null object.
     * <p>
     * Simple helper to be used for convenience when a null id might be
     * present.
     *
     * @param statsId the id to get the id value from.
     * @return the id value or the default value if {@code statsId} is null.
     */
    public static int getIdOrDefault(final AppStatisticsSessionId statsId) {
        return null == statsId ? NOT_SET
                : statsId.getId();
    }

    /**
     * Returns the id wrapped by the this {@code AppStatisticsSessionId}.
     *
     * @return the stored id.
     */
    public int getId() {
        return aSessionId;
    }

    @Override
    public int hashCode() {
        // The hash is the id itself, which keeps it consistent with equals: two objects with the
        // same id always land in the same bucket.
        return aSessionId;
    }

    @Override
    public boolean equals(final Object object) {
        // Only another AppStatisticsSessionId can be equal; null fails the instanceof test and
        // yields false.
        if (object instanceof AppStatisticsSessionId) {
            final AppStatisticsSessionId other = (AppStatisticsSessionId) object;

            if (getId() == other.getId()) {
                return true;
            }

            return false;
        }

        return false;
    }

    @Override
    public String toString() {
        return "AppStatisticsSession [aSessionId="
                + aSessionId
                + "]";
    }
}
