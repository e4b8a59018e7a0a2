package com.velnenor.cs.ma.fc.device.channel;

import java.io.IOException;

/**
 * Is thrown when a channel IO operation fails.
 *
 */
public class ChannelException extends IOException {

    private static final long serialVersionUID = 7075130739337409423L;

    /**
     * @param pMessage the exception message
     */
    public ChannelException(String pMessage) {
        // Extends IOException, so code that catches IOException also catches this.
        super(pMessage);
    }

    /**
     * @param pCause the cause to wrap
     */
    public ChannelException(Throwable pCause) {
        // The message of the wrapped cause becomes this exception's message.
        super(pCause);
    }

    /**
     * @param pMessage the exception message
     * @param pCause the cause to wrap
     */
    public ChannelException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }

}
