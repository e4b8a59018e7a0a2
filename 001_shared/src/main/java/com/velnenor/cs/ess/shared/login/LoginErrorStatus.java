/*
 * Lists the reasons a login can fail, each paired with a fixed human-readable message that
 * getDisplayName returns.
 */
package com.velnenor.cs.ess.shared.login;

public enum LoginErrorStatus {

	LOCKED_OUT("Account is locked"),
	EXPIRED_PASSWORD("Password has expired"),
	DISABLED("Account is disabled"),
	DELETED("Account is deleted"),
	INVALID_CREDENTIALS("Invalid credentials"),
	FORCE_CHANGE("A password change is required"),
	PENDING_APPROVAL("Account is pending approval"),
	EMAIL_NOT_VERIFIED("Email has not been verified");

	/**
	 * The value is set once in the constructor and never changed afterwards.
	 */
	private String displayName;

	private LoginErrorStatus(final String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}
}
