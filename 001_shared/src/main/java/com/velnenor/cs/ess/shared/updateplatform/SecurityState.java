package com.velnenor.cs.ess.shared.updateplatform;

import com.velnenor.cs.ess.shared.KeyString;
import com.velnenor.cs.ess.shared.KeyValuePair;
import com.velnenor.cs.ess.shared.util.CaseSensitivity;

import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Hardware security state, matched against a device's identifiers and tied to the software
 * security states allowed with it.
 */
public class SecurityState {
	/** Stores the key.*/
	private final KeyString aKey;
	/** Stores the identifiers. */
	private final Set<KeyValuePair> aIdentifers;
	/** Stores the software security states matching this security state. */
	private final Set<SWSecurityState> aMatchingSWSecurityStates;
	/** Stores the security state type. */
	private final SecurityStateType aSecurityStateType;

	/**
	 * Creates a new SecurityState.
	 *
	 * @param pKey the key
	 * @param pIdentifers the identifiers for this state
	 * @param pMatchingSWSecurityStates the software security states matching this security state.
	 * @param pSecurityStateType the security state type.
	 */
	public SecurityState(KeyString pKey, Set<KeyValuePair> pIdentifers, Set<SWSecurityState> pMatchingSWSecurityStates,
			SecurityStateType pSecurityStateType) {
		super();
		aKey = pKey;
		aIdentifers = pIdentifers;
		aMatchingSWSecurityStates = pMatchingSWSecurityStates;
		aSecurityStateType = pSecurityStateType;
	}

	/**
	 * Returns the given identifiers with upper case values; pairs with a null value are left out.
	 *
	 * @param pIdentifers the identifiers to convert.
	 * @return the case insensitive identifiers.
	 */
	private static Set<KeyValuePair> toUpperCase(Collection<KeyValuePair> pIdentifers) {
		Set<KeyValuePair> vPairsWithUpperCaseValues = new HashSet<KeyValuePair>();
		// Throws NullPointerException when the collection or any pair in it is null.
		for (KeyValuePair vKeyValuePair : pIdentifers) {
			// Pairs with a null value are dropped, so in case-insensitive mode an identifier with
			// a null value can never be required.
			if (vKeyValuePair.getValue() != null) {
				// Locale.ENGLISH keeps upper-casing independent of the default locale, where for
				// example "i" might not become "I".
				vPairsWithUpperCaseValues.add(new KeyValuePair(vKeyValuePair.getKey(), vKeyValuePair.getValue()
						.toUpperCase(Locale.ENGLISH)));
			}
		}
		return vPairsWithUpperCaseValues;
	}

	/**
	 * Returns if the given pCollection contains all identifiers of this security state.
	 *
	 * @param pCollection the collection to check if this security state is matching with.
	 * @param pSecurityStateCaseSensitivity the case sensitivity for the security state.
	 * @return true if it does otherwise false.
	 */
	public boolean matches(Collection<KeyValuePair> pCollection, CaseSensitivity pSecurityStateCaseSensitivity) {
		if (pSecurityStateCaseSensitivity == CaseSensitivity.CASE_SENSITIVE) {
			// Case-sensitive match: every identifier must appear in the collection with identical
			// key and value; an empty identifier set matches any collection.
			return pCollection.containsAll(aIdentifers);
		}
		// Both sides are upper-cased, so "abc" in the collection matches an identifier "ABC".
		return toUpperCase(pCollection).containsAll(toUpperCase(aIdentifers));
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
	 * Returns the identifiers for this state.
	 *
	 * @return the identifiers.
	 */
	public Set<KeyValuePair> getIdentifers() {
		return aIdentifers;
	}

	/**
	 * Returns the software security states matching this security state.
	 *
	 * @return the matchingSWSecurityStates.
	 */
	public Set<SWSecurityState> getMatchingSWSecurityStates() {
		return aMatchingSWSecurityStates;
	}

	/**
	 * Returns the security state type.
	 *
	 * @return the security state type.
	 */
	public SecurityStateType getSecurityStateType() {
		return aSecurityStateType;
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		return "SecurityState [aKey=" + aKey + "]";
	}
}
