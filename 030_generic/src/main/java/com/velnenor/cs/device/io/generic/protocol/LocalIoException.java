/*
 * Checked IOException subtype for local communication failures, created from either a message or a
 * cause.
 */
package com.velnenor.cs.device.io.generic.protocol;

/**
 * Base class for all local exception
 *
 */
public class LocalIoException extends GenericCommunicationException {

	private static final long serialVersionUID = 7075130739337409423L;

	public LocalIoException(String pMessage) {
		super(pMessage);
	}

	public LocalIoException(Throwable pCause) {
		super(pCause);
	}

}
