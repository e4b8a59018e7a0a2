package com.velnenor.cs.ma3.serviceclient.core.communication;

import com.sonyericsson.cs.ma3.common.data.ng.Binarifiable;

/**
 * Simple class to hold the results of a {@link IfModifiedSinceUrlCall}. Contains last modified time stamp and also a {@link Binarifiable} of defined class
 */
public class IfModifiedSinceUrlCallResponse<T extends Binarifiable> {
    /**
     * Null when the resource was not modified since the saved time stamp.
     */
    private final T aBinarifiable;

    private final long aLastModified;

    /**
     * Creates a new instance of IfModifiedSinceUrlCallResponse.
     *
     * @param aBinarifiable
     *            A Binarifiable
     * @param aLastModified
     *            Time stamp
     */
    public IfModifiedSinceUrlCallResponse(T aBinarifiable, long aLastModified) {
        this.aBinarifiable = aBinarifiable;
        this.aLastModified = aLastModified;
    }

    /**
     * Returns the downloaded {@link Binarifiable}.
     *
     * @return The downloaded {@link Binarifiable}.
     */
    public T getBinarifiable() {
        return aBinarifiable;
    }

    /**
     * Returns the last modified time stamp of the resource.
     *
     * @return The last modified time stamp
     */
    public long getLastModified() {
        // Set whether or not content was downloaded, so callers can save it for the next
        // conditional call.
        return aLastModified;
    }

}
