package com.velnenor.cs.ma3.client.servercomm;

/**
 * Parent class for the server exceptions in this package.
 */
public class Ma3ServerException extends Exception {

	private static final long serialVersionUID = 1L;
	private int aErrorCode;
	
	/**
	 * Constructs a new exception with the specified detail message and cause.
	 * 
	 * @param message the detail message (text message)
	 * @param cause the cause (which is saved for later retrieval by the {@link #getCause()} method)
	 * @param errorCode the actual server error code
	 */
	public Ma3ServerException(String message, Throwable cause, int errorCode) {
		super(message,cause);
		this.aErrorCode = errorCode;
	}
	
	/**
	 * Constructs a new exception with the specified detail message.
	 * 
	 * @param message the detail message (text message)
	 * @param errorCode the actual server error code
	 * 
	 */
	public Ma3ServerException(String message, int errorCode) {
		super(message);
		this.aErrorCode = errorCode;
	}

	/**
	 * Constructs a new generic exception.
	 */
	public Ma3ServerException() {
		// Leaves the error code at 0 and the message null.
		super();
	}
	
	
	/**
	 * Zero when built with the no-argument constructor.
	 */
	public int getErrorCode() {
		return aErrorCode;
	}

}
