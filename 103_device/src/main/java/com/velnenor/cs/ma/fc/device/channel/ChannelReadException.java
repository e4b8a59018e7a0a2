package com.velnenor.cs.ma.fc.device.channel;

/**
 * Is thrown when a channel read operation fails.
 *
 */
public class ChannelReadException extends ChannelException {

    private static final long serialVersionUID = -6408284729910809883L;

    /**
     * @param pMessage The detail message
     */
    public ChannelReadException(String pMessage) {
        // A subtype of ChannelException, so callers can catch read failures apart from other
        // channel errors.
        super(pMessage);
    }

    /**
     * @param pCause The cause of this exception
     */
    public ChannelReadException(Throwable pCause) {
        // The message of the wrapped cause becomes this exception's message.
        super(pCause);
    }

    /**
     * @param pMessage The detail message
     * @param pCause The cause of this exception
     */
    public ChannelReadException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }

}
