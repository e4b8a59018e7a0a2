package com.velnenor.cs.ma.fc.device.channel;

/**
 * Is thrown when the {@link DefaultChannelFactory} is unable to construct the channel,
 * because the class init method fails.
 *
 */
public class ChannelConstructionException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ChannelConstructionException(String pMessage, Throwable pCause) {
        // Unchecked, so factory callers are not forced to catch it.
        super(pMessage, pCause);
    }

}
