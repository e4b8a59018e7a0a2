/*
 * Decides whether a product's identifiers satisfy a service by evaluating an OR of AND groups of
 * IdentifierMatcher terms. isMatching returns true as soon as one inner list has every term
 * matching, checked by areServiceIdentifiersMatching. getMatchStructure exposes the same nested
 * list given at construction.
 */
package com.velnenor.cs.ma.fc.domain.service.match;

import com.velnenor.cs.ma.domain.identifier.Identifier;

import java.util.Collection;
import java.util.List;

class ServiceProductMatcherImpl implements ServiceProductMatcher {
    private final List<List<IdentifierMatcher>> aOrTerms;
    private final String aDescription;

    ServiceProductMatcherImpl(List<List<IdentifierMatcher>> pOrTerms, String pDescription) {
        this.aOrTerms = pOrTerms;
        this.aDescription = pDescription;
    }

    @Override
    public boolean isMatching(Collection<Identifier> pProductIdentifiers) {
        // An empty outer list never matches. Example: for [[a, b], [c]], the product matches when
        // a and b both hold, or when c holds.
        for (List<IdentifierMatcher> vAndTerms : this.aOrTerms) {
            boolean vIdentifierMatch =
                areServiceIdentifiersMatching(vAndTerms, pProductIdentifiers);
            if (vIdentifierMatch) {
                return true;
            }
        }
        return false;
    }

    boolean areServiceIdentifiersMatching(List<IdentifierMatcher> pServiceIdentifierMatchers,
            Collection<Identifier> pProductIdentifiers) {
        // Stops at the first failing term; an empty inner list has no failing term and so matches
        // every product.
        for (IdentifierMatcher vTerm : pServiceIdentifierMatchers) {
            boolean vIdentfierMatch = vTerm.isMatching(pProductIdentifiers);
            if (!vIdentfierMatch) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String getDescription() {
        return this.aDescription;
    }

    @Override
    public String toString() {
        return "ServiceProductMatcher [aDescription=" + this.aDescription + ", aOrTerms="
            + this.aOrTerms + "]";
    }

    List<List<IdentifierMatcher>> getMatchStructure() {
        return this.aOrTerms;
    }
}
