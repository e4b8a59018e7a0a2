package com.velnenor.cs.ma.fc.core.adapter.logger;

import com.velnenor.cs.ma.client.core.EmmaException;

import org.eclipse.core.runtime.IStatus;

/**
 * Indicates that logging initialization has failed.
 */
public class InitLoggerException extends EmmaException
{
    /** Serial version UID. */
    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     *
     * @param pStatus The status that provides more information of the problem.
     * @param pMessage The message to show to the user.
     */
    public InitLoggerException(final IStatus pStatus, final String pMessage)
    {
        // The status carries the technical message and cause; pMessage is the text shown to the
        // user, which LogController takes from the localized core messages.
        super(pStatus, pMessage);
    }
}
