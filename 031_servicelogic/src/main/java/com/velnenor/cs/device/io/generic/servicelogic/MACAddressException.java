package com.velnenor.cs.device.io.generic.servicelogic;

import java.io.IOException;

/**
 * Being an IOException, callers catching IOException also receive it.
 */
public class MACAddressException extends IOException {

	/**
	 * Default serial version UID.
	 */
	private static final long serialVersionUID = 1L;

	private int aErrorCode;
	private String aErrorMessage;

	/**
	 * Instantiates a new MAC address exception.
	 *
	 * @param errorCode
	 *            the error code
	 * @param errorMessage
	 *            the error message
	 */
	public MACAddressException(int errorCode, String errorMessage) {
		// The combined text is what getMessage returns; getErrorMessage keeps the caller's message
		// alone, so a null message reads "null" here but stays null there.
		super("Error code: " + errorCode + ". Error message: " + errorMessage);
		this.aErrorCode = errorCode;
		this.aErrorMessage = errorMessage;
	}

	/**
	 * Gets the error code.
	 *
	 * @return the error code
	 */
	public int getErrorCode() {
		return this.aErrorCode;
	}

	/**
	 * Gets the error message.
	 *
	 * @return the error message
	 */
	public String getErrorMessage() {
		return this.aErrorMessage;
	}
}
