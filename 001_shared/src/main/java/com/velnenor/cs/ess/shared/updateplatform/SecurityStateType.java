package com.velnenor.cs.ess.shared.updateplatform;

import com.velnenor.cs.ess.shared.KeyString;

import java.util.EnumSet;
import java.util.Set;

/**
 * Security state types, ordered from development to commercial, each with the signings it permits.
 */
public enum SecurityStateType {
	/** Defines the development state.  */
	DEVELOPMENT(new KeyString("DEVELOPMENT"), EnumSet.of(Signing.PROTOTYPE), "Development", "DEV"),
	/** Defines the pre-commercial state.  */
	PRECOMMERCIAL(new KeyString("PRECOMMERCIAL"), EnumSet.of(Signing.PROTOTYPE), "PreCommercial", "PCM"),
	/** Defines the commercial state.  */
	COMMERCIAL(new KeyString("COMMERCIAL"), EnumSet.of(Signing.COMMERCIAL), "Commercial", "COM");

	/** Stores the key.*/
	private final KeyString aKey;
	/** The permitted signings. */
	private final Set<Signing> aSecurityStateTypes;

	/** The display name. */
	private final String aDisplayName;

	/** The short display name. */
	private final String aShortDisplayName;

	/**
	 * Creates a new SecurityStateType.
	 * @param pKey the key of the security state.
	 * @param pSecurityStateTypes the permitted signings.
	 * @param pDisplayName the display name.
	 * @param pShortDisplayName the short display name.
	 */
	SecurityStateType(KeyString pKey, Set<Signing> pSecurityStateTypes, String pDisplayName, String pShortDisplayName) {
		aSecurityStateTypes = pSecurityStateTypes;
		aKey = pKey;
		aDisplayName = pDisplayName;
		aShortDisplayName = pShortDisplayName;
	}

	/**
	 * Returns the key of the security state.
	 *
	 * @return the key.
	 */
	public KeyString getKey() {
		return aKey;
	}

	/**
	 * Returns the set of signings permitted for this security state type.
	 *
	 * @return the permitted signings.
	 */
	public Set<Signing> accessibleBy() {
		// Returns the stored set itself, so changes made by a caller affect this constant for
		// every user.
		return aSecurityStateTypes;
	}

	/**
	 * Display name for this type.
	 *
	 * @return the display name.
	 */
	public String getDisplayName() {
		return aDisplayName;
	}

	/**
	 * Short display name for this type.
	 *
	 * @return the short display name.
	 */
	public String getShortDisplayName() {
		return aShortDisplayName;
	}


}
