package com.velnenor.cs.device.io.generic.protocol;

import java.io.IOException;

/**
 *  Base class for all communication exception
 *
 */
abstract class GenericCommunicationException extends IOException {

	/**
	 * This value is the same as in LocalIoException.
	 */
	private static final long serialVersionUID = 7075130739337409423L;

	/**
	 * Being an IOException, every subclass can pass through the IOException signatures of the
	 * channel and protocol methods.
	 */
	public GenericCommunicationException() {
        super();
    }

    /**
     * Generic communication exception.
     *
     * @param pMessage the exception message.
     */
    protected GenericCommunicationException(String pMessage) {
        super(pMessage);
    }

    /**
     * Generic communication exception.
     *
     * @param pCause the exception cause.
     */
    protected GenericCommunicationException(Throwable pCause) {
        super(pCause);
    }
}
