/*
 * Describes a security state by key, type and alternative sets of identifying key-value pairs, and
 * decides whether a given collection of pairs fits it. matches tries each required set in turn and
 * accepts the candidate as soon as it contains one whole set. When comparison is case-insensitive,
 * setCase first brings both sides to upper case.
 */
package com.velnenor.cs.ess.shared.service.security;

import com.google.common.collect.Sets;
import com.velnenor.cs.ess.shared.KeyString;
import com.velnenor.cs.ess.shared.KeyValuePair;
import com.velnenor.cs.ess.shared.util.CaseSensitivity;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class SecurityState {

    private final KeyString aKey;

    /**
     * Each set is one alternative, and every pair within a set must be present.
     */
    private final List<Set<KeyValuePair>> aIdentifers;

    private final SecurityStateType aSecurityStateType;

    public SecurityState(KeyString pKey, List<Set<KeyValuePair>> pIdentifers, SecurityStateType pSecurityStateType) {
        super();
        aKey = pKey;
        aIdentifers = pIdentifers;
        aSecurityStateType = pSecurityStateType;
    }

    /**
     * Returns false when there are no identifier sets, and true for any candidate when one set is
     * empty. Case-insensitively, required {(A,"x")} and candidate [(A,"X"), (B,"y")] are both
     * upper-cased, so the match succeeds.
     */
    public boolean matches(Collection<KeyValuePair> pCollection, CaseSensitivity pCaseSensitivity) {
        Set<KeyValuePair> vCandidateIdentifiers = setCase(pCollection, pCaseSensitivity);
        for (Set<KeyValuePair> vRequiredIdentifiers : aIdentifers) {
            if (vCandidateIdentifiers.containsAll(setCase(vRequiredIdentifiers, pCaseSensitivity))) {
                return true;
            }
        }
        return false;

    }

    /**
     * Only values change case; keys are copied as they are. The case-insensitive branch drops
     * pairs with a null value, so a required pair with a null value stops being a requirement
     * there, while the other branch keeps such pairs. Both branches return a new set.
     */
    private static Set<KeyValuePair> setCase(Collection<KeyValuePair> pSrc, CaseSensitivity pCase) {

        if (pCase == CaseSensitivity.CASE_INSENSITIVE) {
            Set<KeyValuePair> vChangedValues = new HashSet<>();
            for (KeyValuePair vKeyValuePair : pSrc) {
                if (vKeyValuePair.getValue() != null) {
                    // A fixed locale keeps upper-casing independent of the default locale.
                    String vUpperCaseValue = vKeyValuePair.getValue().toUpperCase(Locale.ENGLISH);
                    vChangedValues.add(new KeyValuePair(vKeyValuePair.getKey(), vUpperCaseValue));
                }

            }
            return vChangedValues;
        }
        return Sets.newHashSet(pSrc);
    }

    /**
     * @return the aKey
     */
    public KeyString getKey() {
        return aKey;
    }

    /**
     * @return the aIdentifers
     */
    public List<Set<KeyValuePair>> getIdentifers() {
        return aIdentifers;
    }

    /**
     * @return the aSecurityStateType
     */
    public SecurityStateType getSecurityStateType() {
        return aSecurityStateType;
    }

    @Override
    public String toString() {
        return "SecurityState [aKey=" + aKey + "]";
    }

}
