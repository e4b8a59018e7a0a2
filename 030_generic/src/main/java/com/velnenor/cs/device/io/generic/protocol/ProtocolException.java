package com.velnenor.cs.device.io.generic.protocol;

/**
 * Thrown when the communication between host and device has failed due to an unexpected reply from
 * the device.
 *
 */
public class ProtocolException extends GenericCommunicationException {

	private static final long serialVersionUID = 8555185526715844133L;

	/**
	 * Use this when the device answers with an unexpected reply.
	 */
	public ProtocolException(String pMessage) {
		super(pMessage);
	}

	public ProtocolException() {
		super();
	}

}
