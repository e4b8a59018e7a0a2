/*
 * Sends user registration data to the server and turns every outcome into a
 * UserRegistrationOpResult without throwing. A response with no error text gives success with code
 * 0. A server error is mapped to a registration code, either from the numeric code of an
 * ErrorResponse or by searching the error text, and any exception gives ERROR_CODE_EXCEPTION.
 */
package com.velnenor.cs.ma3.serviceclient.core.login;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma3.common.communication.common.ErrorResponse;
import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.data.client.DataUserRegistrationInfo;
import com.velnenor.cs.ma3.serviceclient.core.communication.RegistrationCommunicator;
import com.velnenor.cs.ma3.serviceclient.core.communication.call.RegistrationCall;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreErrorCodes;

public class UserRegistrationHelper {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

	/**
	 * Only static methods are used, so no instances are made.
	 */
	private UserRegistrationHelper() {
		// hide constructor
	}

    /**
     * Tries to register the user with the supplied registration info.
     */
    public static UserRegistrationOpResult registerNewUser(DataUserRegistrationInfo userRegistrationInfo) {
    	RegistrationCall registrationCall = new RegistrationCall(userRegistrationInfo);
    	
        try {
            aLogger.debug("Sending registration info to server");
            ServerResponse response = RegistrationCommunicator.generalHandler(registrationCall);
            String errorMessage =registrationCall.handleResponse(response);
            // A null error text means success, and the result carries no message.
            if(errorMessage == null) {
                aLogger.debug("Got challenge from server");
                return new UserRegistrationOpResult(true,UserRegistrationOpResult.ERROR_CODE_ALL_OK,null);
            } else {
                // An ErrorResponse's numeric code is mapped; any other response falls back to
                // searching the text, and both keep the server's text in the result.
                if(response instanceof ErrorResponse) {
            		aLogger.debug("Server registration failed: " + errorMessage);
                	return new UserRegistrationOpResult(false,getErrorCode(((ErrorResponse)response).getErrorCode()),errorMessage);
                } else {
            		aLogger.debug("Server registration failed: " + errorMessage);
                	return new UserRegistrationOpResult(false,getErrorCode(errorMessage),errorMessage);
                }
            }
        } catch (Exception e) {
        	aLogger.error(CoreErrorCodes.EC_A3_014, "Error registering user with user name: " + userRegistrationInfo.getUserName(), e);
            return new UserRegistrationOpResult(false,UserRegistrationOpResult.ERROR_CODE_EXCEPTION,null);
        }
    }

    /**
     * Called only with a non-null text; substrings are checked in order and the first match wins,
     * e.g. "RETRY: NOT UNIQUE" gives ERROR_CODE_REGISTRATION_NOT_UNIQUE, and no match gives
     * unrecognized.
     */
    private static int getErrorCode(String errorString) {
    	if(errorString.indexOf("NOT UNIQUE") > -1 ) {
    		return UserRegistrationOpResult.ERROR_CODE_REGISTRATION_NOT_UNIQUE;
    	} else if(errorString.indexOf("PASSWORD_ALREADY_USED") > -1 ) {
    		return UserRegistrationOpResult.ERROR_CODE_PASSWORD_ALREADY_USED;
    	} else if(errorString.indexOf("UNRECOGNIZED ERROR") > -1 ) {
    		return UserRegistrationOpResult.ERROR_CODE_UNRECOGNIZED_ERROR;
    	} else if(errorString.indexOf("RETRY") > -1 ) {
    		return UserRegistrationOpResult.ERROR_CODE_RETRY;
    	} else {
    		return UserRegistrationOpResult.ERROR_CODE_UNRECOGNIZED_ERROR;
    	}		
	}
    
    /**
     * Only -1 and -9 have their own codes; every other value, including any that might mean retry,
     * maps to unrecognized.
     */
    private static int getErrorCode(int errorCode) {
    	switch (errorCode) {
    		case -1:
    			return UserRegistrationOpResult.ERROR_CODE_REGISTRATION_NOT_UNIQUE;
    		case -9:
    			return UserRegistrationOpResult.ERROR_CODE_PASSWORD_ALREADY_USED;
    		default:
    			return UserRegistrationOpResult.ERROR_CODE_UNRECOGNIZED_ERROR;
    	}
    }
}
