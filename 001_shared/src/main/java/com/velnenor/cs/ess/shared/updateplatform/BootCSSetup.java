/*
 * Two-valued boot option passed into a CS setup, as Blue does.
 */
package com.velnenor.cs.ess.shared.updateplatform;

public enum BootCSSetup {
	YES,
	NO
}
