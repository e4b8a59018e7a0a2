package com.velnenor.cs.ess.shared.updateplatform;

import com.velnenor.cs.ess.shared.KeyString;
import com.velnenor.cs.ess.shared.software.CustomizationType;

/**
 * Software security state, identified only by its key: equality and hash code ignore the security
 * state type and customization type.
 */
public class SWSecurityState {

	/** Stores the key.*/
	private final KeyString aKey;
	/** Stores the security state type. */
	private final SecurityStateType aSecurityStateType;
	/** Stores the customization type. */
	private final CustomizationType aCustomizationType;

	/**
	 * Creates a new SWSecurityState.
	 * 
	 * @param pStateKey
	 *            the key
	 * @param pSecurityStateType
	 *            the security state type.
	 * @param pCustomizationType
	 *            the customization type.
	 */
	public SWSecurityState(KeyString pStateKey, SecurityStateType pSecurityStateType,
			CustomizationType pCustomizationType) {
		super();
		aKey = pStateKey;
		aSecurityStateType = pSecurityStateType;
		aCustomizationType = pCustomizationType;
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
	 * Returns the display name, which is the value of the key.
	 *
	 * @return the display name.
	 */
	public String getDisplayName() {
		// Throws NullPointerException when the key is null.
		return aKey.getValue();
	}

	/**
	 * Returns the security state type.
	 *
	 * @return the security state type.
	 */
	public SecurityStateType getSecurityStateType() {
		return aSecurityStateType;
	}

	/**
	 * Returns the customization type.
	 *
	 * @return the customization type.
	 */
	public CustomizationType getCustomizationType() {
		return aCustomizationType;
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode() {
		final int vPrime = 31;
		int vResult = 1;
		// Hashes only the key, matching equals; a null key hashes to 31.
		vResult = vPrime * vResult + ((aKey == null) ? 0 : aKey.hashCode());
		return vResult;
	}

	/** {@inheritDoc} */
	@Override
	public boolean equals(Object pObj) {
		if (this == pObj) {
			return true;
		}
		if (pObj == null) {
			return false;
		}
		// Exact class comparison, so a subclass instance never equals a SWSecurityState.
		if (getClass() != pObj.getClass()) {
			return false;
		}
		SWSecurityState vOther = (SWSecurityState) pObj;
		// Two states with null keys are equal.
		if (aKey == null) {
			if (vOther.aKey != null) {
				return false;
			}
		} else if (!aKey.equals(vOther.aKey)) {
			return false;
		}
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		return "SWSecurityState [aKey=" + aKey + ", aSecurityStateType="
				+ aSecurityStateType + ", aCustomizationType=" + aCustomizationType + "]";
	}

}
