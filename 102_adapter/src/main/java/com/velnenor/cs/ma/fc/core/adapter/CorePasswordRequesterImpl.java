/*
 * Maps the error code returned by a new-password request sent through NewPasswordHelper to a
 * PasswordRequestResult, and passes on whether another attempt is currently allowed.
 */
package com.velnenor.cs.ma.fc.core.adapter;

import com.velnenor.cs.ma.fc.core.login.CorePasswordRequester;
import com.velnenor.cs.ma3.serviceclient.core.login.NewPasswordHelper;

/**
 * Implementation of password requester.
 *
 */
public class CorePasswordRequesterImpl implements CorePasswordRequester {

    @Override
    public PasswordRequestResult requestNewPassword(String aUsername, String aEmail) {
        PasswordRequestResult result = PasswordRequestResult.OK;
        // Codes 2 and 3 both give SYSTEM_ERROR, and 1 gives NOT_EXIST. Any other code leaves the
        // result at OK.
        switch (NewPasswordHelper.sendNewPasswordRequest(aUsername, aEmail).getErrorCode()) {
        case 1:
            // This user is not registered!
            result = PasswordRequestResult.NOT_EXIST;
            break;
        case 2:
            result = PasswordRequestResult.SYSTEM_ERROR;
            break;
        case 3:
            result = PasswordRequestResult.SYSTEM_ERROR;
            break;
        default:
            break;
        }
        return result;
    }

    @Override
    public boolean allowedToRequestNewPassword() {
        return NewPasswordHelper.isAllowedToTry();
    }

}
