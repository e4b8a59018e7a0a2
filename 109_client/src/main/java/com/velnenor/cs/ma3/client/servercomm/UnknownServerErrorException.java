package com.velnenor.cs.ma3.client.servercomm;

/**
 * Used if the server reports an unknown error code.
 */
public class UnknownServerErrorException extends Ma3ServerException {

	/**
	 * Thrown by ServerCall.verifyCorrectResult for any nonzero code outside -4..-1.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs a new exception with the specified detail message.
	 * 
	 * @param message the detail message (text message)
	 * @param errorCode the actual server error code
	 */
	public UnknownServerErrorException(String message, int errorCode) {
		super(message, errorCode);
	}
}
