/*
 * Registration outcome that adds the server's error text to the inherited success flag and code;
 * UserRegistrationHelper leaves the message null on success and on exceptions.
 */
package com.velnenor.cs.ma3.serviceclient.core.login;

public class UserRegistrationOpResult extends UserOperationResult{
	
	public final static int ERROR_CODE_REGISTRATION_NOT_UNIQUE = 1;
	public final static int ERROR_CODE_PASSWORD_ALREADY_USED = 2;
	public final static int ERROR_CODE_UNRECOGNIZED_ERROR = 3;
	public final static int ERROR_CODE_RETRY = 4;
	public final static int ERROR_CODE_EXCEPTION = 5;
	
	private	String aErrorMessage;
	
	UserRegistrationOpResult (boolean operationSuccessful, int errorCode, String errorMessage) {
		super(operationSuccessful, errorCode);
		aErrorMessage = errorMessage;
	}
	
	public String getErrorMessage() {
		return aErrorMessage;
	}

}
