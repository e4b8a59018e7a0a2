package com.velnenor.cs.ma3.client.servercomm;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.communication.common.ErrorResponse;
import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.velnenor.cs.ma3.client.internal.ClientCommonErrorCodes;

/**
 * This class declares the necessary methods to communicate with the MA3 server. It's a
 * request/response model which means that a request is sent to the server and a response is received
 * from the server. Two methods must be implemented; one is responsible to build the actual request
 * and the other one handles the response brought from the request.
 */
public abstract class ServerCall {

	/**
	 * The logger instance.
	 */
	private static LoggerInterface aLogger = LoggingHandler.createLogger();

	/** The error code can be set but use with care */
	private int aErrorCode = 0;

	/** The error message can be set but use with care */
	private String aErrorMessage;

	/**
	 * This method should create a request from the client which should be sent to the server. The
	 * parameters used for building the request should be declared in the implementing class.
	 * 
	 * @return The specific request with data included.
	 * 
	 * @see ClientRequest
	 */
	public abstract ClientRequest getRequest();

	/**
	 * Each implementing server call should verify its case and handle its response in this method.
	 * 
	 * @param response The server call response.
	 * @return The return value is dependent on the implementing operation.
	 * 
	 * @see ServerResponse
	 */
	public abstract String handleResponse(ServerResponse response);

	/**
	 * Verifies the result of the implemented server call. If an error code is set, a specific
	 * exception for that error code is thrown.
	 * 
	 * @throws Ma3ServerException If the error code is not zero.
	 */
	public void verifyCorrectResult() throws Ma3ServerException {
		// The code is set by subclasses or handleWrongResponse beforehand; 0 means success and any
		// value outside -4..0, such as -102, maps to UnknownServerErrorException.
		switch (aErrorCode) {
			case -4:
				throw new GeneralDatabaseException(getErrorMessage(), getErrorCode());

			case -3:
				throw new DatabaseErrorNoObjectException(getErrorMessage(), getErrorCode());

			case -2:
				throw new DatabaseErrorNoPermissionException(getErrorMessage(), getErrorCode());

			case -1:
				throw new ObjectNotUniqueException(getErrorMessage(), getErrorCode());

			case 0: // Do nothing
				break;

			default: // Unknown error received
				throw new UnknownServerErrorException(getErrorMessage(), getErrorCode());
		}
	}

	/**
	 * Handles the case where the response from the server was not the expected one. An
	 * <code>ErrorResponse</code> sets its message and error code, any other response sets a
	 * generic error.
	 * 
	 * @param response The response from the server call.
	 * 
	 * @return The system error message for the resulting error code.
	 */
	public String handleWrongResponse(ServerResponse response) {

		// Whatever code the server sends is stored as is, so a later verifyCorrectResult throws
		// the matching subclass, or the unknown-error exception for codes not in -4..-1.
		if (response instanceof ErrorResponse) {
			String errorMessage = "Got error response from server: "
				+ ((ErrorResponse) response).getMessage()
				+ ", with errorcode: "
				+ ((ErrorResponse) response).getErrorCode();

			aLogger.error(ClientCommonErrorCodes.EC_C3_000, errorMessage);
			setErrorMessage(((ErrorResponse) response).getMessage());
			setErrorCode(((ErrorResponse) response).getErrorCode());
		} else {
			String errorMessage = "Got an unexpected response from server";
			aLogger.error(ClientCommonErrorCodes.EC_C3_001, errorMessage);
			setErrorMessage("An unexpected response was received from server!");
			// -102 is outside the handled range, so verifyCorrectResult will throw
			// UnknownServerErrorException.
			setErrorCode(-102);
		}
		// The code is passed along but not used by getSystemErrorMessage, whose result here is
		// always ".".
		return getSystemErrorMessage(getErrorCode());
	}

	/**
	 * Get the error code from the error response from the server
	 * 
	 * @return The errorcode
	 */
	public int getErrorCode() {
		return aErrorCode;
	}

	/**
	 * Get the error message received from the server.
	 * 
	 * @return The error message
	 */
	public String getErrorMessage() {
		return aErrorMessage;
	}

	/**
	 * Set the error code
	 * 
	 * @param error The error code received from the server
	 */
	protected void setErrorCode(int error) {
		aErrorCode = error;
	}

	/**
	 * Set the error message received from the server
	 * 
	 * @param message The message from the server
	 */
	protected void setErrorMessage(String message) {
		aErrorMessage = message;
	}

	/**
	 * Base error message for the given error code.
	 * 
	 * @param errorCode The error code received from the server.
	 */
	protected String getSystemErrorMessage(int errorCode) {
		StringBuilder errorMessage = new StringBuilder();

		// Appending an empty string then a period gives "." regardless of the error code.
		errorMessage
			.append("")
			.append(".");

		return errorMessage.toString();
	}
}
