package com.velnenor.cs.ma.fc.core.login;

public interface CorePasswordRequester {

    public enum PasswordRequestResult { OK, NOT_EXIST, SYSTEM_ERROR };
    
    /**
     * True if it is allowed in this Core to request a new password.
     * @return True if it is allowed in this Core to request a new password.
     */
    public boolean allowedToRequestNewPassword();

    
    /**
     * Reports the outcome as an enum rather than throwing, so a missing user and a system failure
     * stay separable for the caller.
     */
    public PasswordRequestResult requestNewPassword(String aUsername,
                                                    String aEmail);
}
