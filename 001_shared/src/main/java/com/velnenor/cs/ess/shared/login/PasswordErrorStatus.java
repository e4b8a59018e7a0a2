/*
 * Lists the reasons a new password can be refused, each paired with a fixed message that
 * getDisplayName returns.
 */
package com.velnenor.cs.ess.shared.login;

public enum PasswordErrorStatus {

	INSUFFICIENT_COMPLEXITY("The password did not have enough complexity in terms of character diversity"), 
	RECENTLY_USED("The password has been used recently and may not be used again.");

	private final String displayName;

	private PasswordErrorStatus(final String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}

}
