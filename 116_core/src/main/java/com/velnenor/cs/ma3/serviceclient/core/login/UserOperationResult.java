/*
 * Immutable pair of a success flag and an integer error code; ERROR_CODE_ALL_OK is 0, and
 * UserRegistrationOpResult adds registration codes 1 to 5.
 */
package com.velnenor.cs.ma3.serviceclient.core.login;

class UserOperationResult {
    public static final int ERROR_CODE_ALL_OK = 0;

    private final boolean aOperationSuccessful;
    private final int aErrorCode;

    UserOperationResult(boolean operationSuccessful, int errorCode) {
        aOperationSuccessful = operationSuccessful;
        aErrorCode = errorCode;
    }

    public boolean isSuccessful() {
        return aOperationSuccessful;
    }

    public int getErrorCode() {
        return aErrorCode;
    }
}
