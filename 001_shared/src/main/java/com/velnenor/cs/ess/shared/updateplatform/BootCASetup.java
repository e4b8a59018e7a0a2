/*
 * Selects which boot file keys a CA setup adds; BOTH adds both.
 */
package com.velnenor.cs.ess.shared.updateplatform;

public enum BootCASetup {
	NO,
	BOOT_ONLY,
	BOOT_CONFIG_ONLY,
	BOTH
}
